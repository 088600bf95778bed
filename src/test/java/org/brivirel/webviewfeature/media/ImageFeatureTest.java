package org.brivirel.webviewfeature.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;

import com.vivo.hybrid.main.adapter.QaWebViewProvider;

import org.brivirel.bridge.ApplicationContext;
import org.brivirel.bridge.Response2;
import org.brivirel.runtime.HapEngine;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.runtime.Runtime;
import org.brivirel.webviewapp.bridge.hybrid.WebHybridView;
import org.brivirel.webviewapp.info.AppInfo2;
import org.brivirel.webviewapp.info.WebAppInfo;
import org.brivirel.webviewapp.view.WebRootView;
import org.brivirel.webviewfeature.WebFeatureCalls;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A web app's system.imageapi calls get the app's own host (its WebAppHost): previewImage of a
 * saved picture opens the previewer, and getImageInfo of a page-relative path, while no page is
 * shown, answers that the path is invalid.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageFeatureTest {

    @Test
    public void previewAndPageRelativeInfoGoThroughTheWebAppHost() throws Exception {
        WebFeatureCalls calls = WebFeatureCalls.ofWebApp();
        ApplicationContext appContext = new ApplicationContext(calls.activity, "com.example.app");
        String url = appContext.getInternalUri(appContext.createTempFile("picture", ".png"));

        Response2 preview = calls.call("system.imageapi", "previewImage",
                new JSONObject().put("urls", new JSONArray().put(url)).toString());
        assertEquals(preview.getContent().toString(), Response2.CODE_SUCCESS, preview.getCode());
        Response2 info = calls.call("system.imageapi", "getImageInfo", "{\"src\":\"images/a.png\"}");
        assertEquals(info.getContent().toString(), Response2.CODE_ILLEGAL_ARGUMENT, info.getCode());
    }

    /** An image named from the shown page's folder resolves in the app's package, whatever its appId. */
    @Test
    public void pageRelativeImageResolvesInTheAppsPackage() throws Exception {
        WebFeatureCalls calls = WebFeatureCalls.ofWebApp();
        Runtime.getInstance().setContext(calls.activity.getApplicationContext());
        ProviderManager.getDefault().addProvider("webview", new QaWebViewProvider());
        File image = new File(HapEngine.getInstance("com.example.app").getResourceManager().getRoot(),
                "pages/home/img/c.png");
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        calls.app.initHapContext(new WebHybridView(new WebRootView(calls.activity), calls.app), "com.example.app");
        calls.app.setAppInfo((AppInfo2) WebAppInfo.parseAppInfo(
                new JSONObject().put("package", "com.example.app").put("appId", "")));
        calls.app.getPageManager().launch("pages/home/index");

        Response2 info = calls.call("system.imageapi", "getImageInfo", "{\"src\":\"img/c.png\"}");
        assertEquals(info.getContent().toString(), Response2.CODE_SUCCESS, info.getCode());
        assertEquals(4, ((JSONObject) info.getContent()).getInt("width"));
    }

    /** A photo chosen in the album picker from the shared Pictures folder comes back as a path the app reads. */
    @Test
    public void photoPickedFromTheSharedFolderComesBackReadable() throws Exception {
        WebFeatureCalls calls = WebFeatureCalls.ofWebApp();
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "p.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {1, 2, 3});
        }
        BlockingQueue<Response2> answers = calls.listen("system.imageapi", "chooseImage",
                "{\"sourceType\":[\"album\"],\"sizeType\":[\"original\"]}");
        ShadowActivity.IntentForResult picker = null;
        for (int i = 0; i < 100 && picker == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            picker = shadowOf(calls.activity).getNextStartedActivityForResult();
        }
        calls.app.onActivityResult(picker.requestCode, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("selectItems", new ArrayList<>(Collections.singletonList(photo.getPath())))
                .putIntegerArrayListExtra("selectItemsStatus", new ArrayList<>(Collections.singletonList(0))));

        Response2 chosen = calls.next(answers);
        String path = ((JSONObject) chosen.getContent()).getJSONArray("tempFilePaths").getString(0);
        assertEquals(3, new File(calls.app.getApplicationContext().getUnderlyingUri(path).getPath()).length());
    }

    /** A photo the user does not take (the camera screen cancelled) answers cancel, not a path. */
    @Test
    public void cancelledCameraCaptureAnswersCancel() throws Exception {
        WebFeatureCalls calls = WebFeatureCalls.ofWebApp();
        shadowOf(calls.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        calls.app.initHapContext(new WebHybridView(new WebRootView(calls.activity), calls.app), "com.example.app");
        // as on a device, the shared Pictures folder lies in the external storage the provider shares
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        BlockingQueue<Response2> answers = calls.listen("system.imageapi", "chooseImage",
                "{\"sourceType\":[\"camera\"]}");
        ShadowActivity.IntentForResult camera = null;
        for (int i = 0; i < 100 && camera == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            camera = shadowOf(calls.activity).getNextStartedActivityForResult();
        }
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        calls.app.onActivityResult(camera.requestCode, Activity.RESULT_CANCELED, null);

        assertEquals(Response2.CODE_CANCEL, calls.next(answers).getCode());
    }
}
