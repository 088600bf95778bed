package com.vivo.hybrid.game.activities.redpacket.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.Finger;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.utils.MMKVUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The game's red packet widget, as its first show attaches and binds it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-port")
public class NormalRedPacketViewTest {

    @After
    public void tearDown() throws Exception {
        // the close count is written on the MMKV worker
        MMKV redPacket = MMKVUtils.getRedPacketMMKV();
        for (int i = 0; i < 40 && !redPacket.containsKey("KEY_CLOSE_WIDGET_TIPS_NUM"); i++) {
            Thread.sleep(50);
        }
        redPacket.removeValueForKey("KEY_CLOSE_WIDGET_TIPS_NUM");
        redPacket.removeValueForKey("KEY_CLOSE_WIDGET_TIPS_DAY");
    }

    /** The widget's close mark shows at a size, and a finger on it hides the widget. */
    @Test
    public void aTapOnTheCloseMarkHidesTheRedPacket() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        NormalRedPacketView redPacket = new NormalRedPacketView(game);
        // what show() does on its first call, once the red packet manager lets the widget show
        redPacket.attachToParent(game);
        ReflectionHelpers.callInstanceMethod(redPacket, "initView");
        shadowOf(Looper.getMainLooper()).idle();

        Finger.tap(redPacket.findViewById(R.id.iv_widget_close));

        assertEquals(View.GONE, redPacket.getVisibility());
    }

    /**
     * The red packet's tip, in the widget and in its backup, shows its word (at 360x800 and at
     * 800x360); a finger on it asks for the red packet's page, and says so when none can open.
     */
    @Test
    public void aTapOnTheTipAsksForTheRedPacketsPage() {
        for (String size : new String[]{"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(size);
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            NormalRedPacketView widget = new NormalRedPacketView(game);
            widget.attachToParent(game);
            ReflectionHelpers.callInstanceMethod(widget, "initView");
            BackupRedPacketView backup = new BackupRedPacketView(game);
            backup.attachToParent(game);
            ReflectionHelpers.callInstanceMethod(backup, "initView");
            for (View redPacket : new View[]{widget, backup}) {
                TextView tip = redPacket.findViewById(R.id.tv_red_packet_tips);
                assertEquals(size, game.getString(R.string.red_packet_tips), tip.getText().toString());
                ShadowToast.reset();
                Finger.tap(tip);
                assertEquals(size, game.getString(R.string.redpacket_jump_fail_msg), ShadowToast.getTextOfLatestToast());
            }
        }
    }
}
