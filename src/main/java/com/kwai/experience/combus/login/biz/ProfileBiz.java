/*
 * Performs the two profile operations as request-and-reply exchanges over the long-link client.
 * Each method builds a protobuf-nano request, serializes it into a PacketData tagged with a
 * ProfileCmd command string, and sends it with sendSync and the common timeout. It then hands the
 * reply packet to GlobalPBParseResponse.processPacket. FillProfileFragment calls completeMyProfile
 * from a long-running background task, and getMyProfile also stores a successful result as the
 * account's current profile.
 */
package com.kwai.experience.combus.login.biz;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.newproduct.game.virtual.life.nano.VirtualLifeProfile;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.experience.combus.account.MyAccountManager;
import com.kwai.experience.combus.kwailink.KwaiLinkClientManager;
import com.kwai.experience.combus.kwailink.KwaiLinkConsts;
import com.kwai.experience.combus.pb.GlobalPBParseResponse;
import com.kwai.experience.combus.profile.Profile;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ProfileBiz {
    private static final String TAG = ProfileBiz.class.getSimpleName();

    /**
     * Sends an update limited to the field numbers 1, 2 and 3. Their order in the request follows
     * HashSet iteration, not the order in which they were added.
     */
    public static GlobalPBParseResponse completeMyProfile(Profile profile) {
        Set<Integer> updateFields = new HashSet<>();
        updateFields.add(1);
        updateFields.add(3);
        updateFields.add(2);
        return updateMyProfile(profile, updateFields);
    }

    /**
     * Returns null without sending anything when either argument is null. Otherwise it returns
     * whatever processPacket yields for the reply, passing no data class, so callers only check
     * isSuccess(). An empty set still sends a request with an empty field array.
     */
    public static GlobalPBParseResponse updateMyProfile(Profile profile, Set<Integer> updateFields) {
        if (null == profile || null == updateFields) {
            MyLog.e(TAG, "updateMyProfile param is null");
            return null;
        }

        VirtualLifeProfile.ProfileUpdateRequest requestBody = new VirtualLifeProfile.ProfileUpdateRequest();
        requestBody.userProfile = profile.toProto();

        // Copies the boxed set into the int array the nano message needs. count indexes the next
        // free slot and ends equal to the set size, and a null element would throw on unboxing.
        int[] fields = new int[updateFields.size()];
        Iterator<Integer> iterator = updateFields.iterator();
        int count = 0;
        while (iterator.hasNext()) {
            fields[count] = iterator.next();
            count++;
        }
        requestBody.updateFiled = fields;

        PacketData packetData = new PacketData();
        packetData.setCommand(ProfileCmd.PROFILE_UPDATE);
        packetData.setData(MessageNano.toByteArray(requestBody));

        PacketData resData = KwaiLinkClientManager.getInstance().sendSync(packetData, KwaiLinkConsts.COMMON_TIMEOUT);
        return GlobalPBParseResponse.processPacket(GlobalPBParseResponse.TYPE_SINGLE,
                resData, null, VirtualLifeProfile.ProfileUpdateResponse.class, true);
    }

    /**
     * Fetches the profile for the user id held by MyAccountManager and asks processPacket to map
     * the reply into a Profile. On success it stores that profile as current before returning it;
     * a null or failed response returns null and leaves the stored profile unchanged.
     */
    public static Profile getMyProfile() {
        long uid = MyAccountManager.getInstance().getUserId();

        VirtualLifeProfile.ProfileGetRequest requestBody = new VirtualLifeProfile.ProfileGetRequest();
        requestBody.userId = uid;

        PacketData packetData = new PacketData();
        packetData.setCommand(ProfileCmd.PROFILE_GET);
        packetData.setData(MessageNano.toByteArray(requestBody));

        PacketData resData = KwaiLinkClientManager.getInstance().sendSync(packetData, KwaiLinkConsts.COMMON_TIMEOUT);
        GlobalPBParseResponse response = GlobalPBParseResponse.processPacket(GlobalPBParseResponse.TYPE_SINGLE,
                resData, Profile.class, VirtualLifeProfile.ProfileGetResponse.class, false);
        if (null != response && response.isSuccess()) {
            Profile profile = (Profile) response.getData();
            MyAccountManager.getInstance().setCurrentProfile(profile);
            return profile;
        } else {
            return null;
        }
    }

}
