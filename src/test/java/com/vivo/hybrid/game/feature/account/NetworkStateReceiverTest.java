package com.vivo.hybrid.game.feature.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A network change reaches the game through its registered receiver; a broadcast without
 * extras is not a network change and is ignored.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest {

    @Test
    public void networkBroadcastWithExtrasCallsBackAndOneWithoutIsIgnored() {
        Context context = RuntimeEnvironment.getApplication();
        final int[] calls = {0};
        NetworkStateReceiver receiver = new NetworkStateReceiver(new NetworkStateReceiver.ICallBack() {
            @Override
            public void callback() {
                calls[0]++;
            }
        });
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, calls[0]);

        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls[0]);
        context.unregisterReceiver(receiver);
    }
}
