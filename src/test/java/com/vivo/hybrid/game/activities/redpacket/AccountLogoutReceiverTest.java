package com.vivo.hybrid.game.activities.redpacket;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.game.utils.MMKVUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An account logout, delivered to the manifest's receiver, clears the red-packet data of the
 * signed-out user and keeps the keys that are not the user's.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLogoutReceiverTest {

    @Test
    public void logoutClearsTheUsersRedPacketDataButKeepsTheConfig() {
        MMKV redPacket = MMKVUtils.getRedPacketMMKV();
        redPacket.putString("RED_PACKET_CONFIG", "{}");
        redPacket.putString("user_amount", "12");

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.accounts.action.ACCOUNT_REMOVED"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(redPacket.containsKey("RED_PACKET_CONFIG"));
        assertFalse(redPacket.containsKey("user_amount"));
    }
}
