package com.vivo.hybrid.game.feature.ad.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.AdLinkInfo;
import com.vivo.ad.model.AdMaterial2;
import com.vivo.ad.nativead.NativeResponseExtImp;
import com.vivo.ad.view.nativead.VivoNativeAdContainer;
import com.vivo.hybrid.Finger;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FrescoUtils;
import com.vivo.mobilead.nativead.NativeAdParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The game's native ad (GameNewNativeAdPresenter), built from an ad's data as the SDK hands it to
 * the game, in each of its eleven styles and placed over the game as showNativeView places it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-port")
public class GameNewNativeAdPresenterTest {

    private final GameNewNativeAdPresenter presenter = GameNewNativeAdPresenter.getInstance();
    private Object earlierActivity;

    @After
    public void tearDown() {
        ReflectionHelpers.setField(presenter, "mActivity", earlierActivity);
    }

    /**
     * Each style shows its close mark (and the app icon, where the style shows one) at a size, and
     * a finger on the close mark takes the ad off the game.
     */
    @Test
    public void eachStylesCloseMarkShowsAndATapOnItTakesTheAdAway() throws Exception {
        FrescoUtils.initialize(RuntimeEnvironment.getApplication());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // the presenter keeps the game screen the runtime held when it was made
        earlierActivity = ReflectionHelpers.getField(presenter, "mActivity");
        ReflectionHelpers.setField(presenter, "mActivity", game);
        FrameLayout screen = new FrameLayout(game);
        game.setContentView(screen);
        for (int style = 0; style <= 10; style++) {
            GameNewNativeResponse response = new GameNewNativeResponse();
            response.mViewTypeList = new JSONArray().put(style);
            response.mResponseExt = new NativeResponseExtImp(null,
                    new AdItem2(new JSONObject("{\"adId\":\"ad-" + style + "\",\"token\":\"t1\"}")), game,
                    new NativeAdParams.Builder("native-slot-1").build(), null);
            VivoNativeAdContainer ad = presenter.getNativeAdView(response, style, null);
            screen.addView(ad, presenter.getLayoutParams(ad, null));
            if (style == GameNewNativeAdPresenter.IAdType.AD_ICON || style == GameNewNativeAdPresenter.IAdType.AD_LARGE_IMAGE
                    || style == GameNewNativeAdPresenter.IAdType.AD_VIDEO) {
                shadowOf(Looper.getMainLooper()).idle();
                View icon = ad.findViewById(R.id.iv_ad_icon);
                assertTrue("style " + style, icon.isShown() && icon.getWidth() > 0 && icon.getHeight() > 0);
            }
            Finger.tap(ad.findViewById(R.id.iv_ad_close));
            assertNull("style " + style, ad.getParent());
        }
    }

    /**
     * An ad with a title but no description is offered no layout of text alone, which would show
     * an empty description line.
     */
    @Test
    public void anAdWithATitleButNoDescriptionGetsNoTextOnlyLayout() throws Exception {
        NativeResponseExtImp ad = new NativeResponseExtImp(null, new AdItem2(new JSONObject(
                "{\"adId\":\"ad-1\",\"token\":\"t1\",\"video\":{\"title\":\"Puzzle game\"}}")),
                RuntimeEnvironment.getApplication(), new NativeAdParams.Builder("native-slot-1").build(), null);
        assertEquals("Puzzle game", ad.getTitle());
        assertNull(presenter.getViewTypeList(ad));
    }

    /**
     * An app's ad shows the app's details (developer, version, privacy and permissions) in each
     * style's app info row but the icon's, at 360x800 and at 800x360.
     */
    @Test
    public void eachStylesAppInfoRowHoldsTheAppsDetails() throws Exception {
        FrescoUtils.initialize(RuntimeEnvironment.getApplication());
        earlierActivity = ReflectionHelpers.getField(presenter, "mActivity");
        for (String size : new String[]{"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(size);
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            ReflectionHelpers.setField(presenter, "mActivity", game);
            FrameLayout screen = new FrameLayout(game);
            game.setContentView(screen);
            for (int style = 0; style <= 10; style++) {
                AdItem2 item = new AdItem2(new JSONObject("{\"adId\":\"app-" + style + "\",\"token\":\"t1\","
                        + "\"video\":{\"title\":\"Puzzle game\"}}"));
                // the app's details, as the ad's answer brings them
                AdMaterial2 app = new AdMaterial2();
                ReflectionHelpers.setField(AdLinkInfo.class, app, "appName", "Puzzle game");
                ReflectionHelpers.setField(app, "developer", "Example Studio");
                ReflectionHelpers.setField(app, "versionName", "1.2");
                ReflectionHelpers.setField(app, "privacyPolicyUrl", "https://ads.example/privacy");
                ReflectionHelpers.setField(item, "appInfo", app);
                GameNewNativeResponse response = new GameNewNativeResponse();
                response.mViewTypeList = new JSONArray().put(style);
                response.mResponseExt = new NativeResponseExtImp(null, item, game,
                        new NativeAdParams.Builder("native-slot-1").build(), null);
                VivoNativeAdContainer ad = presenter.getNativeAdView(response, style, null);
                screen.addView(ad, presenter.getLayoutParams(ad, null));
                shadowOf(Looper.getMainLooper()).idle();
                View info = ad.findViewById(R.id.game_app_miitinfo);
                assertSame(size + " style " + style, ad.findViewById(R.id.ll_app_info), info.getParent());
                // the icon style shows the app's icon alone
                assertTrue(size + " style " + style, style == GameNewNativeAdPresenter.IAdType.AD_ICON
                        || info.isShown() && info.getWidth() > 0 && info.getHeight() > 0);
                screen.removeView(ad);
            }
        }
    }
}
