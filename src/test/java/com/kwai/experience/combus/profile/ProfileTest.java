/*
 * Checks how Profile converts to and from other forms. The first test sends toProto output through
 * the wire bytes of a ProfileGetResponse and reads it back with parsePb. The second builds
 * profiles from SnsProfile JSON parsed by Gson and checks the gender mapping.
 */
package com.kwai.experience.combus.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.kuaishou.newproduct.game.virtual.life.nano.VirtualLifeProfile;
import com.kwai.experience.combus.login.network.data.SnsProfile;
import com.kwai.experience.combus.profile.enums.GenderEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Uses a plain Application, so the app's own application class is never created.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfileTest {

    @Test
    public void profileComesFromTheProtoAndGoesBackThroughTheWire() throws Exception {
        Profile sent = new Profile();
        sent.setName("Ann");
        sent.setAvatar("ks://abc");
        sent.setGender(GenderEnum.GENDER_FEMALE);
        VirtualLifeProfile.ProfileGetResponse response = new VirtualLifeProfile.ProfileGetResponse();
        response.userProfile = sent.toProto();

        Profile received = new Profile();
        received.setUserId(9);
        // Serializes the response to bytes and parses it again; parsePb returns the receiving
        // profile itself on success.
        assertEquals(received, received.parsePb(VirtualLifeProfile.ProfileGetResponse.parseFrom(
                VirtualLifeProfile.ProfileGetResponse.toByteArray(response))));
        assertEquals("Ann", received.getName());
        assertEquals("ks://abc", received.getAvatar());
        assertTrue(GenderEnum.isFemale(received.getGender()));
        // The sent profile carried no user id, so the 9 set before parsing is left as it was.
        assertEquals(9, received.getUserId());
        // Input that is not a proto response gives null.
        assertNull(received.parsePb("not a proto"));
    }

    @Test
    public void snsGenderIsMapped() {
        // "MALE" maps to male, while lowercase "male" below maps to unknown, so the match is case
        // sensitive; icon becomes the avatar.
        SnsProfile sns = new Gson().fromJson("{\"name\":\"Cy\",\"gender\":\"MALE\",\"icon\":\"http://icon\"}", SnsProfile.class);
        Profile profile = new Profile(sns);
        assertTrue(GenderEnum.isMale(profile.getGender()));
        assertEquals("http://icon", profile.getAvatar());
        Profile other = new Profile(new Gson().fromJson("{\"name\":\"Di\",\"gender\":\"male\"}", SnsProfile.class));
        assertTrue(GenderEnum.isUnknown(other.getGender()));
    }
}
