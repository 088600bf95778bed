package com.vivo.hybrid.game.jsruntime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cocos.game.CreateInfo;
import com.cocos.game.utils.JavaObjectUtil;
import com.vivo.hybrid.Finger;
import com.vivo.hybrid.OnScreen;
import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.game.feature.GameMultiInstanceFeature;
import com.vivo.hybrid.game.feature.media.alliance.imagepicker.ImagePicker;
import com.vivo.hybrid.game.feature.media.alliance.imagepicker.activity.ImagePickerActivity;
import com.vivo.hybrid.game.feature.media.alliance.imagepicker.data.MediaFile;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FrescoUtils;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The game feature groups as a game's script reaches them: through the bridge's dispatch by feature
 * name, action and JSON parameters; an asynchronous action answers through the script's callback,
 * which waits in the runtime's queue while no engine runs.
 */
@RunWith(RobolectricTestRunner.class)
public class GameFeatureGroupsTest {
    private static final String GAME = "com.example.game";
    private static int sCallbackId = 1000;
    private Activity activity;

    @Before
    public void setUpTheGame() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppInfo appInfo = AppInfo.fromString(activity,
                "{\"package\":\"" + GAME + "\",\"name\":\"Example\",\"versionCode\":1}");
        GameRuntime.getInstance().setup(activity, null, GAME, appInfo, null, "test");
        GameRuntime.getInstance().initTimeAndSource(activity, GAME);
    }

    @After
    public void forgetTheDeviceIds() throws Exception {
        // the set-up's script executor runs on no thread here: a later game test starts without one
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mJsExecutor", null);
        Field imei = DeviceInfo.class.getDeclaredField("imei");
        imei.setAccessible(true);
        imei.set(null, null);
    }

    /** The call's immediate answer and, for an asynchronous action, the id its result comes by. */
    private static int call(String feature, String action, String params, JSONObject[] immediate)
            throws Exception {
        int id = ++sCallbackId;
        immediate[0] = new JSONObject(GameJsRegister.getJsBridge().invoke(GAME, feature, action, params, id));
        return id;
    }

    private static JSONObject sync(String feature, String action, String params) throws Exception {
        JSONObject[] answer = new JSONObject[1];
        call(feature, action, params, answer);
        return answer[0];
    }

    /** The answer queued for the script's callback id, or null when none came within 3 s. */
    @SuppressWarnings("unchecked")
    private static JSONObject answerTo(int callbackId) throws Exception {
        return answerTo(callbackId, 60);
    }

    @SuppressWarnings("unchecked")
    private static JSONObject answerTo(int callbackId, int tries) throws Exception {
        Field pending = GameRuntime.class.getDeclaredField("mPendingJsFunctions");
        pending.setAccessible(true);
        for (int i = 0; i < tries; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Pair<String, ParamsObject> call
                    : (List<Pair<String, ParamsObject>>) pending.get(GameRuntime.getInstance())) {
                String[] data = call.second.getDataString();
                if ("execInvokeCallback".equals(call.first) && String.valueOf(callbackId).equals(data[0])) {
                    return new JSONObject(data[1]);
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static JSONObject async(String feature, String action, String params) throws Exception {
        JSONObject[] immediate = new JSONObject[1];
        int id = call(feature, action, params, immediate);
        assertEquals(immediate[0].toString(), "async", immediate[0].getString("content"));
        return answerTo(id);
    }

    /** The activity the game's call started for a result, or null when none started within 3 s. */
    private ShadowActivity.IntentForResult startedForResult() throws Exception {
        ShadowActivity.IntentForResult started = null;
        for (int i = 0; i < 60 && started == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivityForResult();
        }
        return started;
    }

    /** F2 network: the type of the active connection, answered through the callback. */
    @Test
    public void networkTypeIsTheActiveConnections() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        JSONObject answer = async("game.network", "getNetworkType", "{}");
        assertEquals(Response.CODE_SUCCESS, answer.getInt("code"));
        assertEquals("wifi", answer.getJSONObject("content").getString("networkType"));
    }

    /** F5 media: picking an image opens the system chooser; a cancelled pick answers "cancel". */
    @Test
    public void imagePickOpensTheChooserAndACancelAnswersCancel() throws Exception {
        JSONObject[] immediate = new JSONObject[1];
        int id = call("game.media", "pickImage", "{}", immediate);
        ShadowActivity.IntentForResult started = startedForResult();
        assertNotNull(started);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        GameRuntime.getInstance().onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(Response.CANCEL.getCode(), answerTo(id).getInt("code"));
    }

    /**
     * Choosing an image opens the game's image picker of its process slot for a result; the
     * files picked there reach the game's callback.
     */
    @Test
    public void imagePickerIsOpenedAndItsChoiceReachesTheGame() throws Exception {
        JSONObject[] immediate = new JSONObject[1];
        int id = call("game.alliance.media", "chooseImage", "{\"count\":1,\"sourceType\":[\"album\"]}", immediate);
        ShadowActivity.IntentForResult started = startedForResult();
        assertNotNull(started);
        assertTrue(started.intent.getComponent().getClassName(),
                started.intent.getComponent().getClassName().startsWith(ImagePickerActivity.class.getName() + "$"));
        assertNotNull(activity.getPackageManager().resolveActivity(started.intent, 0));

        MediaFile picked = new MediaFile();
        picked.setPath("/sdcard/DCIM/level.png");
        ArrayList<MediaFile> choice = new ArrayList<>();
        choice.add(picked);
        GameRuntime.getInstance().onActivityResult(started.requestCode, Activity.RESULT_OK,
                new Intent().putExtra(ImagePicker.EXTRA_SELECT_IMAGES, choice));
        JSONObject answer = answerTo(id);
        assertEquals(Response.CODE_SUCCESS, answer.getInt("code"));
        assertEquals("/sdcard/DCIM/level.png",
                answer.getJSONObject("content").getJSONArray("tempFilePaths").getString(0));
    }

    /**
     * The game's image picker, with photos in two folders (30 and 10), at both sizes: back, title
     * and Done lie in the window, the grid spans it in four columns and scrolls; a finger dragging
     * it up past its first row (June's photos) shows May, the month of the first photo then in
     * sight, over the grid, and that fades once the scrolling stops; a finger on "All
     * images" opens the folder list, one on the second folder shows its photos and names it on
     * the button; a finger on back closes the picker and the game hears its cancel. With the
     * default request (no sizeType), two photos of one name picked, one in each folder, and Done
     * reach the game as two files, each holding its own photo.
     */
    @Test
    public void theImagePickerShowsItsBarsGridAndFoldersAndItsBackCancelsThePick() throws Exception {
        ContentResolver resolver = activity.getContentResolver();
        // the media store's file name is the display name and a random number: one number for all,
        // so that the second folder's photos have file names the first folder's photos have
        ReflectionHelpers.setField(ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                "displayNameRandom", new Random() {
                    @Override
                    public int nextInt() {
                        return 1;
                    }
                });
        for (int i = 0; i < 40; i++) {
            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.Media.DISPLAY_NAME, "p" + i % 30 + ".jpg");
            image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            image.put(MediaStore.Images.Media.RELATIVE_PATH, i < 30 ? "DCIM/Camera/" : "Pictures/Screenshots/");
            image.put(MediaStore.Images.Media.DATE_TAKEN, (i < 4 ? 1718409600000L : 1715731200000L) - i);
            try (OutputStream photo = resolver.openOutputStream(
                    resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image))) {
                photo.write(("photo " + i).getBytes());
            }
        }
        // the game's process sets Fresco up at its start (GameApplication, RuntimeApplicationDelegate)
        FrescoUtils.initialize(activity);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String size : new String[] {"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(size);
            int id = call("game.alliance.media", "chooseImage", "{\"count\":1,\"sourceType\":[\"album\"]}", new JSONObject[1]);
            ShadowActivity.IntentForResult started = startedForResult();
            Activity picker = pickerWithItsPhotos(started);
            RecyclerView grid = picker.findViewById(R.id.rv_main_images);
            View back = picker.findViewById(R.id.iv_actionBar_back);
            OnScreen.assertWhole(size, back);
            OnScreen.assertWords(size, picker.findViewById(R.id.tv_actionBar_title));
            OnScreen.assertWords(size, picker.findViewById(R.id.tv_actionBar_commit));
            assertEquals(size, grid.getRootView().getWidth(), grid.getWidth());
            assertEquals(size, grid.getWidth() / 4, grid.getChildAt(0).getWidth());
            assertTrue(size, grid.canScrollVertically(1));

            TextView time = picker.findViewById(R.id.tv_image_time);
            int[] at = new int[2];
            grid.getLocationInWindow(at);
            float x = at[0] + grid.getWidth() / 2f;
            float bottom = at[1] + grid.getHeight() - 5;
            long down = SystemClock.uptimeMillis();
            for (int i = 0; i <= 10; i++) {
                touch(grid, down, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x,
                        bottom - i * (bottom - 5) / 10);
            }
            Rect inGrid = new Rect();
            Rect label = new Rect();
            OnScreen.assertWhole(size, time);
            assertTrue(size, grid.getGlobalVisibleRect(inGrid) && time.getGlobalVisibleRect(label)
                    && inGrid.contains(label));
            assertEquals(size, "2024/05", time.getText().toString());
            assertEquals(size, 1f, time.getAlpha(), 0f);
            touch(grid, down, MotionEvent.ACTION_UP, x, 5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(size, 0f, time.getAlpha(), 0f);

            TextView folders = picker.findViewById(R.id.tv_main_imageFolders);
            OnScreen.assertWords(size, folders);
            assertEquals(picker.getString(R.string.gameui_image_all_folder), folders.getText().toString());
            Finger.tap(folders);
            RecyclerView list = shadowOf(activity.getApplication()).getLatestPopupWindow()
                    .getContentView().findViewById(R.id.gameui_rv_image_folders);
            Finger.tap(list.getChildAt(2));
            assertEquals(size, "Screenshots", folders.getText().toString());
            assertEquals(size, 10, grid.getAdapter().getItemCount());

            Finger.tap(back);
            assertTrue(picker.isFinishing());
            GameRuntime.getInstance().onActivityResult(started.requestCode, shadowOf(picker).getResultCode(),
                    shadowOf(picker).getResultIntent());
            assertEquals(size, Response.CANCEL.getCode(), answerTo(id).getInt("code"));
        }

        int id = call("game.alliance.media", "chooseImage", "{\"count\":2,\"sourceType\":[\"album\"]}", new JSONObject[1]);
        ShadowActivity.IntentForResult started = startedForResult();
        Activity picker = pickerWithItsPhotos(started);
        RecyclerView grid = picker.findViewById(R.id.rv_main_images);
        Finger.tap(grid.getChildAt(0).findViewById(R.id.gameui_iv_item_check));
        Finger.tap(picker.findViewById(R.id.tv_main_imageFolders));
        Finger.tap(shadowOf(activity.getApplication()).getLatestPopupWindow()
                .getContentView().<RecyclerView>findViewById(R.id.gameui_rv_image_folders).getChildAt(2));
        Finger.tap(grid.getChildAt(0).findViewById(R.id.gameui_iv_item_check));
        Finger.tap(picker.findViewById(R.id.tv_actionBar_commit));
        GameRuntime.getInstance().onActivityResult(started.requestCode, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        JSONArray paths = answerTo(id).getJSONObject("content").getJSONArray("tempFilePaths");
        Set<String> read = new HashSet<>();
        for (int i = 0; i < paths.length(); i++) {
            read.add(new String(Files.readAllBytes(GameRuntime.getInstance().getApplicationContext()
                    .getUnderlyingFile(paths.getString(i)).toPath())));
        }
        assertEquals(new HashSet<>(Arrays.asList("photo 0", "photo 30")), read);
    }

    /** The game's image picker the game's call started, once its grid holds the 40 photos. */
    @SuppressWarnings("unchecked")
    private static Activity pickerWithItsPhotos(ShadowActivity.IntentForResult started) throws Exception {
        Activity picker = Robolectric.buildActivity((Class<Activity>) Class.forName(
                started.intent.getComponent().getClassName()), started.intent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.rv_main_images);
        for (int i = 0; i < 60 && grid.getAdapter().getItemCount() < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return picker;
    }

    /** A finger's touch at x, y sent to the view's window, 50 ms before the next. */
    private static void touch(View view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** F6 prompts: a toast shows the game's message. */
    @Test
    public void toastShowsTheGamesMessage() throws Exception {
        call("game.prompt", "showToast", "{\"message\":\"level up\"}", new JSONObject[1]);
        for (int i = 0; i < 60 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("level up", ShadowToast.getTextOfLatestToast());
    }

    /**
     * F7 ads: the factory names the native ad's class, the engine makes it by that name, and a
     * load answers no ad (30002) or nothing, never a loaded ad: there is no ad service here.
     */
    @Test
    public void nativeAdMadeByTheFactoryLoadsNoAd() throws Exception {
        JSONObject made = sync("game.nativeAdFactory", "createNativeAd", "{\"adUnitId\":\"u1\"}")
                .getJSONObject("content");
        CreateInfo info = JavaObjectUtil.createObject(made.getString("result_class_name"),
                "{\"adUnitId\":\"u1\"}");
        assertTrue(info.success);
        Object ad = JavaObjectUtil.getObject(made.getString("result_class_name"), info.id);
        Method jsInvoke = GameMultiInstanceFeature.class.getDeclaredMethod("jsInvoke", String.class, byte[].class);
        jsInvoke.setAccessible(true);
        int id = ++sCallbackId;
        jsInvoke.invoke(ad, "{\"action\":\"load\",\"params\":\"{}\",\"callback\":\"" + id + "\"}", null);
        // the call's acceptance is no load: without an ad service the game is never told one loaded
        JSONObject answer = answerTo(id, 40);
        if (answer != null) {
            assertEquals(answer.toString(), 30002, answer.getInt("code"));
        }
    }

    /** F8 account: with nobody signed in, the profile is not given; the sign-in is asked for. */
    @Test
    public void profileIsNotGivenWhileNobodyIsSignedIn() throws Exception {
        JSONObject answer = async("game.account", "getProfile", "{}");
        assertNull(answer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Dialog login = ShadowDialog.getLatestDialog();
        try {
            assertNotNull(login);
            assertTrue(login.isShowing());
        } finally {
            // the player closes it: the process-wide one-dialog manager lets go of it
            if (login != null) {
                login.dismiss();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /**
     * F9 pay: without the pay plugin an order is not paid: the game is asked to update it, and
     * leaving that dialog answers 50002.
     */
    @Test
    public void anOrderIsNotPaidWithoutThePayPlugin() throws Exception {
        JSONObject[] immediate = new JSONObject[1];
        int id = call("game.pay", "pay",
                "{\"orderInfo\":\"{\\\"appId\\\":\\\"1\\\",\\\"cpOrderNumber\\\":\\\"o1\\\",\\\"orderAmount\\\":\\\"100\\\"}\"}",
                immediate);
        Dialog update = null;
        for (int i = 0; i < 60 && update == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            update = ShadowDialog.getLatestDialog();
        }
        assertNotNull(update);
        update.onBackPressed();
        assertEquals(50002, answerTo(id).getInt("code"));
    }

    /** F10 share: with no share app installed the game is told so. */
    @Test
    public void shareWithoutAShareAppFails() throws Exception {
        JSONObject answer = async("game.share", "share", "{\"title\":\"t\",\"summary\":\"s\"}");
        assertEquals(Response.ERROR.getCode(), answer.getInt("code"));
        assertEquals(activity.getString(com.vivo.hybrid.game.runtime.R.string.game_share_not_support_msg),
                ShadowToast.getTextOfLatestToast());
    }

    /** F11 shortcuts: a game with no desktop shortcut is told it has none. */
    @Test
    public void noShortcutIsInstalledForANewGame() throws Exception {
        JSONObject answer = async("game.shortcut", "hasShortcutInstalled", "{}");
        assertEquals(Response.CODE_SUCCESS, answer.getInt("code"));
        assertFalse(answer.getBoolean("content"));
    }

    /** F12 notify: a game not opened from a push is told so. */
    @Test
    public void startupNotByPushIsReported() throws Exception {
        JSONObject answer = async("game.push", "isStartupByPush", "{}");
        assertEquals(Response.CODE_SUCCESS, answer.getInt("code"));
        assertEquals(0, answer.getInt("content"));
    }

    /** F13 reports: the game's launch and role reports are taken. */
    @Test
    public void launchAndRoleReportsAreTaken() throws Exception {
        for (int i = 0; i < 60 && GameRuntime.getInstance().getStartSource() == null; i++) {
            Thread.sleep(50);
        }
        assertEquals(Response.CODE_SUCCESS, sync("game.report", "reportLaunchGame", "{}").getInt("code"));
        assertEquals(Response.CODE_SUCCESS,
                sync("game.report", "reportCreateRole", "{\"roleId\":\"r1\"}").getInt("code"));
    }

    /** F14 private APIs: a game outside the platform's own is refused them. */
    @Test
    public void privateApisAreRefusedToAnOrdinaryGame() throws Exception {
        JSONObject version = sync("game.extention.private", "getPackageVersion",
                "{\"packageName\":\"" + GAME + "\"}");
        assertEquals(804, version.getInt("code"));
        JSONObject deviceId = async("game.device.private", "getDeviceId", "{}");
        assertEquals(804, deviceId.getInt("code"));
    }

    /** F15 runtime management: clearing the game's files removes what it wrote. */
    @Test
    public void clearDataRemovesTheGamesFiles() throws Exception {
        assertEquals(Response.CODE_SUCCESS, sync("game.file", "writeFileSync",
                "{\"uri\":\"internal://files/save.txt\",\"text\":\"x\",\"encoding\":\"utf8\"}").getInt("code"));
        JSONObject cleared = async("game.clearData", "clearData", "{\"clearDir\":2,\"type\":0}");
        assertEquals(Response.CODE_SUCCESS, cleared.getInt("code"));
        assertEquals("false", sync("game.file", "accessFile", "{\"uri\":\"internal://files/save.txt\"}")
                .getString("content"));
    }
}
