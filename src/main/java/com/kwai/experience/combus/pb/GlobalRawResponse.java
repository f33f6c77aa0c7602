/*
 * Same error code and message result wrapper as the protobuf parse response, but the payload is
 * whatever the packet processor decodes into clazz, with no parser step. Code 0 means success; a
 * processor failure sets the code and message and can show a toast.
 */
package com.kwai.experience.combus.pb;

import com.kwai.chat.components.appbiz.utils.AppBizUtils;
import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.experience.combus.R;
import com.kwai.experience.combus.base.MyToastManager;
import com.kwai.experience.combus.kwailink.KwaiLinkPackProcessException;
import com.kwai.experience.combus.kwailink.KwaiLinkPacketProcessor;

/**
 * @Description: PB网络请求返回结果
 */
public class GlobalRawResponse<T> {

    /**
     * 错误码
     */
    private int errorCode = 0;
    /**
     * 错误消息
     */
    private String msg;
    /**
     * 返回结果数据
     */
    private T data;

    public GlobalRawResponse() {
    }

    public GlobalRawResponse(int errorCode, String msg) {
        this.errorCode = errorCode;
        this.msg = msg;
    }

    public GlobalRawResponse(int errorCode, String msg, T data) {
        this.errorCode = errorCode;
        this.msg = msg;
        this.data = data;
    }

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    /**
     * Convenience overload with toastId -1 and needToast false, so failures never show a toast.
     */
    public static <T> GlobalRawResponse<T> processPacket(PacketData packetData, Class<T> clazz) {
        return processPacket(packetData, clazz, -1, false);
    }

    public static <T> GlobalRawResponse<T> processPacket(PacketData packetData, Class<T> clazz, boolean needToast) {
        return processPacket(packetData, clazz, -1, needToast);
    }

    /**
     * Only the packet processor's own exception is caught here, so any other runtime exception
     * reaches the caller.
     */
    public static <T> GlobalRawResponse<T> processPacket(PacketData packetData, Class<T> clazz, int toastId, boolean needToast) {
        GlobalRawResponse<T> response = new GlobalRawResponse();
        try {
            response.setData(KwaiLinkPacketProcessor.processPacket(packetData, clazz));
        } catch (KwaiLinkPackProcessException e) {
            // For code -1 the localized network_error text replaces the exception message; after
            // either branch the code is copied unchanged, so -1 stays -1.
            if(e.getErrorCode() == -1) {
                response.setMsg(GlobalData.app().getResources().
                        getString(R.string.network_error));
            } else {
                response.setMsg(e.getMessage());
            }
            response.setErrorCode(e.getErrorCode());
            showToast(response.getMsg(), toastId, needToast);
        }
        return response;
    }

    /**
     * Does nothing unless needToast is true; toastId -1 picks the plain short toast, and any other
     * id is passed to MyToastManager.
     */
    private static void showToast(String message, int toastId, boolean needToast) {
        if(needToast) {
            if(toastId == -1) {
                AppBizUtils.showToastShort(message);
            } else {
                MyToastManager.getInstance().showToastShort(toastId, message);
            }
        }
    }
}
