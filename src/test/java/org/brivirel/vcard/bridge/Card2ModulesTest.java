package org.brivirel.vcard.bridge;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import org.brivirel.vcard.model.AppInfoParser;
import org.brivirel.vcard.render.PageManager;
import org.brivirel.vcard.render.jsruntime.CallbackInfo;
import org.brivirel.vcard.render.jsruntime.RecordingJsThread;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Card2ModulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A card's module calls go through the dispatcher to the modules, which work on its pages. */
    @Test
    public void modulesServeTheCardsPagesAndManifest() throws Exception {
        AppInfoParser appInfo = AppInfoParser.parse("{\"package\":\"com.example.card\","
                + "\"name\":\"Card\",\"versionName\":\"1.2\",\"versionCode\":3,"
                + "\"router\":{\"cards\":{\"main\":{},\"detail\":{}}}}");
        PageManager pageManager = new PageManager(appInfo);
        ExtensionManager manager = new ExtensionManager(new RecordingJsThread(context), context);
        manager.attach(null, pageManager, appInfo);

        assertEquals(0, manager.invoke("system.router", "push", "{\"uri\":\"/main\"}", "cb", -1).getCode());
        assertEquals(0, manager.invoke("system.router", "push",
                "{\"uri\":\"/detail\",\"params\":{\"id\":\"7\"}}", "cb", -1).getCode());
        assertEquals(2, manager.invoke("system.router", "getLength", null, "cb", -1).getContent());
        assertEquals("7", pageManager.getCurrPage().params.get("id"));
        JSONObject state = (JSONObject) manager.invoke("system.router", "getState", null, "cb", -1).getContent();
        assertEquals("/detail", state.getString("path"));
        // a page not in the manifest is not opened
        assertEquals(BridgeResponse.CODE_GENERIC_ERROR,
                manager.invoke("system.router", "push", "{\"uri\":\"/nosuch\"}", "cb", -1).getCode());

        assertEquals(0, manager.invoke("system.page", "finishPage", "{}", "cb", -1).getCode());
        assertEquals("/main", pageManager.getCurrPage().getPath());

        JSONObject info = (JSONObject) manager.invoke("system.app", "getInfo", null, "cb", -1).getContent();
        assertEquals("com.example.card", info.getString("packageName"));
        assertEquals(3, info.getInt("versionCode"));
        assertEquals(0, manager.invoke("system.configuration", "getThemeMode", null, "cb", -1).getContent());
    }

    /** The canvas extension keeps a context's commands only for a canvas it made the context of. */
    @Test
    public void canvasDrawsOnlyOnAContextItMade() throws Exception {
        ExtensionManager manager = new ExtensionManager(new RecordingJsThread(context), context);
        assertEquals(BridgeResponse.CODE_GENERIC_ERROR, manager.invoke("system.canvas",
                "canvasNative2D", "{\"componentId\":5,\"commands\":\"F0,0,1,1\"}", "cb", -1).getCode());
        assertEquals(0, manager.invoke("system.canvas", "getContext",
                "{\"componentId\":5,\"type\":\"2d\"}", "cb", -1).getCode());
        assertEquals(0, manager.invoke("system.canvas", "canvasNative2D",
                "{\"componentId\":5,\"commands\":\"F0,0,1,1\"}", "cb", -1).getCode());
        JSONObject size = (JSONObject) manager.invoke("system.canvas", "canvasNative2DSync",
                "{\"componentId\":5,\"method\":\"measureText\",\"text\":\"ab\"}", "cb", -1).getContent();
        assertEquals(true, size.getDouble("width") >= 0);
    }

    /** A canvas preloads the card's own image, named by an internal:// uri. */
    @Test
    public void canvasPreloadsTheCardsOwnImage() throws Exception {
        android.net.Uri file = new org.brivirel.bridge.ApplicationContext(context, context.getPackageName())
                .getUnderlyingUri("internal://files/cv1.png");
        new java.io.File(file.getPath()).getParentFile().mkdirs();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(3, 2,
                java.awt.image.BufferedImage.TYPE_INT_RGB), "png", new java.io.File(file.getPath()));
        RecordingJsThread jsThread = new RecordingJsThread(context);
        new ExtensionManager(jsThread, context).invoke("system.canvas", "preloadImage",
                "{\"url\":\"internal://files/cv1.png\"}", "cb6", -1);
        com.alibaba.fastjson.JSONObject size = ((com.alibaba.fastjson.JSONObject)
                jsThread.callbacks.poll(10, TimeUnit.SECONDS).params[0]).getJSONObject("content");
        assertEquals(3, size.getIntValue("width"));
        assertEquals(2, size.getIntValue("height"));
    }

    /** A step query the health service refuses answers the card the service's error, through its callback. */
    @Test
    public void healthAnswersTheServicesRefusal() throws Exception {
        RecordingJsThread jsThread = new RecordingJsThread(context);
        ExtensionManager manager = new ExtensionManager(jsThread, context);
        assertEquals(0, manager.invoke("service.health", "getTodaySteps", "{}", "cb5", -1).getCode());
        CallbackInfo callback = jsThread.callbacks.poll(10, TimeUnit.SECONDS);
        assertEquals("cb5", callback.callbackId);
        assertEquals(1000, ((com.alibaba.fastjson.JSONObject) callback.params[0]).getIntValue("code"));
    }
}
