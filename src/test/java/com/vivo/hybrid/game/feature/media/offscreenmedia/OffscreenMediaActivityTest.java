package com.vivo.hybrid.game.feature.media.offscreenmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.game.jsruntime.GameJsRegister;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.ParamsObject;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FrescoUtils;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * A game rendered offscreen for a host picks or previews images through its slot's media
 * screen; the outcome comes back to the game's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class OffscreenMediaActivityTest {
    private static final String GAME = "com.example.game";

    @After
    public void leaveOffscreenMode() throws Exception {
        GameRuntime.getInstance().setOffscreenRenderMode(false);
        // the set-up's script executor runs on no thread here: a later game test starts without one
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mJsExecutor", null);
        Field imei = DeviceInfo.class.getDeclaredField("imei");
        imei.setAccessible(true);
        imei.set(null, null);
    }

    @SuppressWarnings("unchecked")
    private static JSONObject answerTo(int callbackId) throws Exception {
        Field pending = GameRuntime.class.getDeclaredField("mPendingJsFunctions");
        pending.setAccessible(true);
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Pair<String, ParamsObject> call
                    : (List<Pair<String, ParamsObject>>) pending.get(GameRuntime.getInstance())) {
                if (String.valueOf(callbackId).equals(call.second.getDataString()[0])) {
                    return new JSONObject(call.second.getDataString()[1]);
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Sends the game's media call and opens the slot's media screen it starts, as the system does. */
    private static OffscreenMediaActivity mediaScreenFor(String action, String params, int callbackId)
            throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppInfo appInfo = AppInfo.fromString(host,
                "{\"package\":\"" + GAME + "\",\"name\":\"Example\",\"versionCode\":1}");
        GameRuntime.getInstance().setup(host, null, GAME, appInfo, null, "test");
        GameRuntime.getInstance().setOffscreenRenderMode(true);

        GameJsRegister.getJsBridge().invoke(GAME, "game.media", action, params, callbackId);
        Intent screen = null;
        for (int i = 0; i < 60 && screen == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            screen = shadowOf(host).getNextStartedActivity();
        }
        assertNotNull(screen);
        assertEquals(OffscreenMediaActivity.Gameos0.class.getName(), screen.getComponent().getClassName());
        assertNotNull(host.getPackageManager().resolveActivity(screen, 0));
        return Robolectric.buildActivity(OffscreenMediaActivity.Gameos0.class, screen).setup().get();
    }

    @Test
    public void offscreenImagePickIsAnsweredThroughTheMediaScreen() throws Exception {
        OffscreenMediaActivity media = mediaScreenFor("pickImage", "{}", 77);
        ShadowActivity.IntentForResult picker = shadowOf(media).getNextStartedActivityForResult();
        assertNotNull(picker);
        shadowOf(media).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Response.CODE_CANCEL, answerTo(77).getInt("code"));
    }

    /** The preview shows each image in a page of its own. */
    @Test
    public void offscreenPreviewShowsAPagePerImage() throws Exception {
        // the game's process sets Fresco up at its start (GameApplication, RuntimeApplicationDelegate)
        FrescoUtils.initialize(RuntimeEnvironment.getApplication());
        OffscreenMediaActivity media = mediaScreenFor("previewImage",
                "{\"urls\":[\"https://example.com/a.png\",\"https://example.com/b.png\"]}", 78);
        assertEquals(0, answerTo(78).getInt("code"));
        ViewGroup content = media.findViewById(android.R.id.content);
        ViewPager pager = (ViewPager) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertTrue(pager.getChildAt(0) instanceof SimpleDraweeView);
    }
}
