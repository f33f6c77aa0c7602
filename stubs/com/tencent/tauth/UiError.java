/*
 * Stand-in for the QQ open SDK (not served by any registry): an error reported to an
 * {@link IUiListener}.
 */
package com.tencent.tauth;

/**
 * Only the code is kept here, while the QQ SDK's UiError also carries errorMessage and
 * errorDetail.
 */
public class UiError {
    public int errorCode;

    public UiError(int errorCode) {
        this.errorCode = errorCode;
    }
}
