/*
 * Returns true only for five device models, matched exactly on Build.MODEL, and false for any
 * other model.
 */
package com.kwai.experience.game;

import android.os.Build;

public class OppoCompatCC {

    public static boolean isNeedUseCocos2010() {
        switch (Build.MODEL){
            case "OPPO A33":
            case "vivo X7":
            case "vivo X7Plus":
            case "vivo V3Max A":
            case "vivo Y51A":
                return true;

            default:
                return false;
        }
    }
}
