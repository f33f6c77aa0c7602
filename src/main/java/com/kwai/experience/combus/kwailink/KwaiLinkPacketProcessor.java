/*
 * Turns a received PacketData into a protobuf message of the requested class, or throws
 * KwaiLinkPackProcessException with a code the caller can branch on. A null packet or payload
 * gives code -1 with the localised network-error text. A nonzero server error code passes through
 * with its message. Otherwise the class's static parseFrom(byte[]) is called by reflection.
 */
package com.kwai.experience.combus.kwailink;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.experience.combus.R;

import java.lang.reflect.Method;

public class KwaiLinkPacketProcessor {
    public static <T> T processPacket(PacketData packetData, Class<T> protoClazz) throws KwaiLinkPackProcessException {
        if (packetData == null || packetData.getData() == null) {
            throw new KwaiLinkPackProcessException(-1, GlobalData.app().getString(R.string.network_error));
        }
        if (packetData.getErrorCode() != 0) {
            throw new KwaiLinkPackProcessException(packetData.getErrorCode(), packetData.getErrorMsg());
        }
        T response = null;
        try {
            Method method = protoClazz.getMethod("parseFrom", byte[].class);
            response = (T) method.invoke(null, packetData.getData());
            if (response == null) {
                throw new KwaiLinkPackProcessException(-2, GlobalData.app().getResources().getString(R.string.network_error));
            }
        } catch (Exception e) {
            MyLog.w(e.getMessage());
            // Any reflection or parse failure, including a class without parseFrom(byte[]), ends
            // here as code -3 with a message that names the expected class.
            throw new KwaiLinkPackProcessException(-3, "response data is not " + protoClazz.getName() + " pb");
        }
        return response;
    }
}
