/*
 * Constant strings used as SDK parameters. PRODUCT_NAME is also returned by AzerothInitParams.
 */
package com.kwai.experience.liveshow.sdkparam;

public class AIOConst {

    /**
     * 产品申请key
     */
    public static final String  APP_KEY      = "YOUR_APP_KEY";
    public static final String  PRODUCT_NAME = "EPISODE.LIVESHOW";
    public static final String  WB_INDEX     = "YOUR_WB_INDEX";
    public static final String TAG = "AIO KSecurity";
}
