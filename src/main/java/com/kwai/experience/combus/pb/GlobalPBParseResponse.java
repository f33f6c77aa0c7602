/*
 * Wraps the result of a protobuf network reply as an error code, a message and a payload, where
 * code 0 means success. processPacket decodes the packet into pbClazz. It then either stores the
 * decoded object as it is, or builds a parser of clazz and stores the single item or the item
 * list, chosen by type. A packet processor failure sets the code and message and can show a toast;
 * any other exception gives code -3 and no toast.
 */
package com.kwai.experience.combus.pb;

import android.support.annotation.Nullable;

import com.kwai.chat.components.appbiz.utils.AppBizUtils;
import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.experience.combus.R;
import com.kwai.experience.combus.base.MyToastManager;
import com.kwai.experience.combus.kwailink.KwaiLinkPackProcessException;
import com.kwai.experience.combus.kwailink.KwaiLinkPacketProcessor;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

/**
 * @Description: PB网络请求返回结果
 */
public class GlobalPBParseResponse<B extends IPBParse> {

    /**
     * Values for processPacket's type argument: TYPE_SINGLE fills data through parsePb, and
     * TYPE_LIST fills dataList through parsePbArray.
     */
    public static final byte TYPE_SINGLE = 1;
    public static final byte TYPE_LIST = 2;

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
    private B data;
    /**
     * Decoded protobuf object stored unparsed, set only when processPacket gets a null clazz.
     */
    private Object pbData;

    private ArrayList<B> dataList;

    public GlobalPBParseResponse() {
    }

    public GlobalPBParseResponse(int errorCode, String msg) {
        this.errorCode = errorCode;
        this.msg = msg;
    }

    public GlobalPBParseResponse(int errorCode, String msg, B data) {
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

    public void setData(B data) {
        this.data = data;
    }

    public B getData() {
        return data;
    }

    public void setDataList(ArrayList<B> dataList) {
        this.dataList = dataList;
    }

    public ArrayList<B> getDataList() {
        return dataList;
    }

    public void setPbData(Object pbData) {
        this.pbData = pbData;
    }

    public Object getPbData() {
        return pbData;
    }

    /**
     * Convenience overload with toastId -1 and needToast false, so failures never show a toast.
     */
    public static <B extends IPBParse, P> GlobalPBParseResponse<B> processPacket(int type, PacketData packetData, @Nullable Class<B> clazz, Class<P> pbClazz) {
        return processPacket(type, packetData, clazz, pbClazz, -1, false);
    }

    public static <B extends IPBParse, P> GlobalPBParseResponse<B> processPacket(int type, PacketData packetData, @Nullable Class<B> clazz, Class<P> pbClazz, boolean needToast) {
        return processPacket(type, packetData, clazz, pbClazz, -1, needToast);
    }

    public static <B extends IPBParse, P> GlobalPBParseResponse<B> processPacket(int type, PacketData packetData, @Nullable Class<B> clazz, Class<P> pbClazz, int toastId, boolean needToast) {
        // Starts with errorCode 0, so a packet that decodes and parses without throwing reports
        // isSuccess true, even when type matches neither constant and no payload is stored.
        GlobalPBParseResponse response = new GlobalPBParseResponse();
        try {
            P pbData = KwaiLinkPacketProcessor.processPacket(packetData, pbClazz);
            if(null != clazz) {
                // The parser class needs a no-argument constructor, which may be private because
                // access is forced; without one, reflection throws and the catch below gives code
                // -3.
                Constructor<B> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                B parser = constructor.newInstance();
                if(TYPE_SINGLE == type) {
                    response.setData((B) parser.parsePb(pbData));
                } else if(TYPE_LIST == type) {
                    response.setDataList(parser.parsePbArray(pbData));
                }
            } else {
                response.setPbData(pbData);
            }
        } catch (KwaiLinkPackProcessException e) {
            // For code -1 the localized network_error text replaces the exception message; any
            // other code keeps the processor's own message.
            if(e.getErrorCode() == -1) {
                response.setErrorCode(-1);
                response.setMsg(GlobalData.app().getResources().
                        getString(R.string.network_error));
            } else {
                response.setErrorCode(e.getErrorCode());
                response.setMsg(e.getMessage());
            }
            showToast(response.getMsg(), toastId, needToast);
        } catch (Exception e) {
            response.setErrorCode(-3);
            response.setMsg("e=" + e.getMessage());
        }
        return response;
    }

    /**
     * Does nothing unless needToast is true; toastId -1 picks the plain short toast, and any other
     * id goes through MyToastManager with that id.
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
