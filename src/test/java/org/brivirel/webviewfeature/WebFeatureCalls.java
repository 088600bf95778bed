package org.brivirel.webviewfeature;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.brivirel.bridge.ApiTypes;
import org.brivirel.bridge.ApplicationContext;
import org.brivirel.bridge.Callback2;
import org.brivirel.bridge.ExtensionManager;
import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewapp.bridge.JsBridgeHandler;
import org.brivirel.webviewapp.bridge.WebHybridManager;
import org.robolectric.Robolectric;

/**
 * A web-view app's script calls for the feature tests: each call goes through the app's
 * ExtensionManager as the bridge hands it on, and the answers its callback gets are queued.
 */
public class WebFeatureCalls {

    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final ExtensionManager extensions;
    /** The web-view app's manager (ofWebApp only). */
    public WebHybridManager app;

    public WebFeatureCalls() {
        HybridManager hybridManager = new HybridManager(activity, null);
        hybridManager.setApplicationContext(new ApplicationContext(activity, "com.example.app"));
        extensions = new ExtensionManager(null, hybridManager);
    }

    /** The calls of a launched web-view app's script: its bridge, bound to its WebHybridManager. */
    public static WebFeatureCalls ofWebApp() {
        return ofWebApp("com.example.app");
    }

    /** As ofWebApp, for the web-view app of package pkg. */
    public static WebFeatureCalls ofWebApp(String pkg) {
        return new WebFeatureCalls(pkg);
    }

    private WebFeatureCalls(String pkg) {
        app = new WebHybridManager(activity, pkg);
        app.initHapContext(null, pkg);
        JsBridgeHandler bridge = new JsBridgeHandler(activity, null, null);
        bridge.attach(app);
        extensions = bridge;
    }

    /** Calls feature.action and answers the first response: the call's own, else its callback's. */
    public Response2 call(String feature, String action, String params) throws Exception {
        BlockingQueue<Response2> answers = listen(feature, action, params);
        return next(answers);
    }

    /** Calls feature.action and answers the queue its callback fills (a listener's answers). */
    public BlockingQueue<Response2> listen(String feature, String action, String params) {
        return listen(feature, action, params, -1);
    }

    /** As listen, on the instance of that id the script holds (an ad, a context ...). */
    public BlockingQueue<Response2> listen(String feature, String action, String params, int instanceId) {
        final BlockingQueue<Response2> answers = new LinkedBlockingQueue<>();
        Response2 direct = extensions.invoke(feature, action, params, "1", instanceId,
                new Callback2(null, "1", ApiTypes.ExecutionMode.ASYNC) {
                    @Override
                    public void callback(Response2 response) {
                        answers.add(response);
                    }
                });
        if (direct != null) {
            answers.add(direct);
        }
        return answers;
    }

    /** The next answer of the queue, running the main thread's tasks while it waits. */
    public Response2 next(BlockingQueue<Response2> answers) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Response2 response = answers.poll(10, TimeUnit.MILLISECONDS);
            if (response != null) {
                return response;
            }
        }
        throw new AssertionError("no answer");
    }
}
