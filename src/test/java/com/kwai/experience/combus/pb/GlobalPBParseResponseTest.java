/*
 * Checks the error codes and messages that GlobalPBParseResponse.processPacket gives when a
 * Profile.Get reply produces no model. Every case goes through reply, which builds the packet, and
 * parse, which uses TYPE_SINGLE with the Profile and ProfileGetResponse classes.
 */
package com.kwai.experience.combus.pb;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.kuaishou.newproduct.game.virtual.life.nano.VirtualLifeProfile;
import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.experience.combus.R;
import com.kwai.experience.combus.profile.Profile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Link replies that give no model carry the link's uniform error codes.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalPBParseResponseTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        GlobalData.initialize(app, app);
    }

    /**
     * Builds a reply with the given link error code, message and payload bytes; the command is
     * always "Profile.Get".
     */
    private static PacketData reply(int errorCode, String errorMsg, byte[] data) {
        PacketData packet = new PacketData();
        packet.setCommand("Profile.Get");
        packet.setErrorCode(errorCode);
        packet.setErrorMsg(errorMsg);
        packet.setData(data);
        return packet;
    }

    private static GlobalPBParseResponse<Profile> parse(PacketData packet) {
        return GlobalPBParseResponse.processPacket(GlobalPBParseResponse.TYPE_SINGLE, packet, Profile.class,
                VirtualLifeProfile.ProfileGetResponse.class);
    }

    @Test
    public void failuresCarryTheLinksCodes() {
        // A missing packet gives -1 and the app's network_error string.
        GlobalPBParseResponse<Profile> none = parse(null);
        assertEquals(-1, none.getErrorCode());
        assertEquals(GlobalData.app().getString(R.string.network_error), none.getMsg());

        // A non-zero link code and its message are passed through unchanged, and the empty payload
        // is not parsed.
        GlobalPBParseResponse<Profile> refused = parse(reply(403, "no session", new byte[0]));
        assertEquals(403, refused.getErrorCode());
        assertEquals("no session", refused.getMsg());

        // A zero code with bytes that do not parse as ProfileGetResponse gives -3.
        GlobalPBParseResponse<Profile> garbage = parse(reply(0, null, new byte[]{(byte) 0xff, 1, 2}));
        assertEquals(-3, garbage.getErrorCode());
    }
}
