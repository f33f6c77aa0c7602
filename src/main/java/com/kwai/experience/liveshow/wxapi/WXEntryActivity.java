package com.kwai.experience.liveshow.wxapi;

import com.kwai.chat.components.login.wechat.BaseWxEntryActivity;

/**
 * The WeChat SDK answers into {applicationId}.wxapi.WXEntryActivity; the base class dispatches it.
 */
public class WXEntryActivity extends BaseWxEntryActivity {
}
