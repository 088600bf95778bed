package com.vivo.hybrid.game.main.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.torviria.core.shape.RomVersionUtils;
import com.vivo.hybrid.Finger;
import com.vivo.hybrid.OnScreen;
import com.vivo.hybrid.common.ScheduleWorker;
import com.vivo.hybrid.common.util.MiscUtils;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.jsruntime.permission.GamePermission;
import com.vivo.hybrid.game.jsruntime.permission.GameRuntimePermissionManager;
import com.vivo.hybrid.game.jsruntime.permission.GameRuntimePermissionProvider;
import com.vivo.hybrid.game.jsruntime.permission.GameRuntimePermissionProviderImpl;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.game.utils.MMKVUtils;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

/** A system app opens one game's settings hub; without a game the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class GameSystemSettingActivityTest {
    private static final String SETTINGS = "com.android.settings";
    private static final String GAME_A = "com.example.game.a";
    private static final String GAME_B = "com.example.game.b";

    @Before
    public void installTheSystemCaller() {
        PackageInfo caller = new PackageInfo();
        caller.packageName = SETTINGS;
        caller.applicationInfo = new ApplicationInfo();
        caller.applicationInfo.packageName = SETTINGS;
        caller.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(caller);
    }

    @After
    public void forgetTheSystemVersion() {
        // the system version is read once a process; the next test's device is not this one
        ReflectionHelpers.setStaticField(SystemPropertiesUtils.class, "romVersion", -1d);
        ReflectionHelpers.setStaticField(RomVersionUtils.class, "sRomVersion", -1f);
    }

    @After
    public void forgetTheGamesNotificationSwitches() {
        // the games' stores are the process's
        for (String game : new String[] {GAME_A, GAME_B}) {
            GameMMKVStore.getPlatformMMKVByContext(RuntimeEnvironment.getApplication(), game).clearAll();
        }
    }

    /**
     * One game's notifications are switched off, then another's, whose were off, are switched
     * on; each page's switch is kept in its own game's store.
     */
    @Test
    public void eachGamesNotificationSwitchChangesOnlyItsOwnStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        RuntimeEnvironment.setQualifiers("w360dp-h800dp-port");
        // game B's notifications were switched off before
        GameMMKVStore.getPlatformMMKVByContext(app, GAME_B).encode("game_notify_all_allow", 0);
        for (String game : new String[] {GAME_A, GAME_B}) {
            Intent intent = new Intent(app, GameNotificationSettingsActivity.class)
                    .putExtra("pkg", game).putExtra("pkgName", "Example Game").putExtra("sourceFrom", 1)
                    .putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://" + app.getPackageName()));
            ActivityController<GameNotificationSettingsActivity> controller =
                    Robolectric.buildActivity(GameNotificationSettingsActivity.class, intent).setup();
            GameNotificationSettingsActivity page = controller.get();
            backgroundTasksDone();
            CheckBoxPreference all = (CheckBoxPreference) page.findPreference("switch_all");
            assertEquals(game, GAME_A.equals(game), all.isChecked());
            ReflectionHelpers.setStaticField(MiscUtils.class, "lastClickTime", Long.MIN_VALUE / 2);
            Finger.tap(page.getListView().getChildAt(0).findViewById(android.R.id.checkbox));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(game, GAME_B.equals(game), all.isChecked());
            controller.pause().stop().destroy();
            // the switches are written on the platform's schedule thread
            CountDownLatch written = new CountDownLatch(1);
            ScheduleWorker.post(written::countDown);
            assertTrue(written.await(10, TimeUnit.SECONDS));
        }
        assertEquals(0, GameMMKVStore.getPlatformMMKVByContext(app, GAME_A).decodeInt("game_notify_all_allow", -1));
        assertEquals(1, GameMMKVStore.getPlatformMMKVByContext(app, GAME_B).decodeInt("game_notify_all_allow", -1));
    }

    /**
     * At system version 11 and 10, drawn at 360x800 and 800x360, the hub and each page it opens
     * show no window bar, only their own title bar with the game's name and their rows below it;
     * a finger on the notification page's switch changes it.
     */
    @Test
    public void eachSettingsPageOpensWithItsOwnTitleBarAndItsRows() throws Exception {
        Class<?>[] pages = {GameSystemSettingActivity.class, StorageSettingActivity.class,
                PermissionManagementActivity.class, GameNotificationSettingsActivity.class, OtherSettingsActivity.class};
        // the hub is opened by the system's settings, its pages by the platform's own hub
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        // the permission page lists the game's answers
        new GameRuntimePermissionProviderImpl(RuntimeEnvironment.getApplication(), false)
                .grantPermissions("com.example.game", new String[] {Manifest.permission.CAMERA});
        for (String os : new String[] {"11.0", "10.0"}) {
            ShadowSystemProperties.override("ro.vivo.os.version", os);
            forgetTheSystemVersion();
            for (String size : new String[] {"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
                RuntimeEnvironment.setQualifiers(size);
                for (Class<?> page : pages) {
                    String at = os + " " + size + " " + page.getSimpleName();
                    Intent intent = new Intent(RuntimeEnvironment.getApplication(), page)
                            .putExtra("pkg", "com.example.game").putExtra("pkgName", "Example Game")
                            .putExtra("night_mode_type", 1)
                            .putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://"
                                    + (page == GameSystemSettingActivity.class ? SETTINGS
                                    : RuntimeEnvironment.getApplication().getPackageName())));
                    ActivityController<? extends PreferenceActivity> controller =
                            Robolectric.buildActivity(page.asSubclass(PreferenceActivity.class), intent).setup();
                    PreferenceActivity activity = controller.get();
                    backgroundTasksDone();
                    assertFalse(at, activity.isFinishing());
                    assertNull(at, activity.getActionBar());
                    TextView title = OnScreen.shownText(activity.getWindow().getDecorView(), "Example Game");
                    assertNotNull(at, title);
                    ListView list = activity.getListView();
                    assertTrue(at, list.isShown() && list.getChildCount() > 0);
                    int[] titleAt = new int[2];
                    int[] listAt = new int[2];
                    title.getLocationInWindow(titleAt);
                    list.getLocationInWindow(listAt);
                    assertTrue(at, titleAt[1] + title.getHeight() <= listAt[1]);
                    if (page == GameNotificationSettingsActivity.class) {
                        CheckBoxPreference all = (CheckBoxPreference) activity.findPreference("switch_all");
                        boolean before = all.isChecked();
                        View row = list.getChildAt(0);
                        ReflectionHelpers.setStaticField(MiscUtils.class, "lastClickTime", Long.MIN_VALUE / 2);
                        Finger.tap(row.findViewById(android.R.id.checkbox));
                        // a list takes a tap once the row's pressed look has shown
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                        assertNotEquals(at, before, all.isChecked());
                    }
                    controller.pause().stop().destroy();
                    backgroundTasksDone();
                }
            }
        }
    }

    /**
     * A game's permission answers, one granted and one refused as the game runtime stores them,
     * are counted on the hub's row; a finger on the row opens the game's permission page, which lists
     * both with their state, and a finger on a switch there changes the stored answer once the page
     * is left.
     */
    @Test
    public void theHubCountsTheGamesPermissionAnswersAndItsPageChangesThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String game = "com.example.game";
        // the hub's pages are opened by the platform itself, a system app
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        RuntimeEnvironment.setQualifiers("w360dp-h800dp-port");
        GameRuntimePermissionProviderImpl runtime = new GameRuntimePermissionProviderImpl(app, false);
        runtime.grantPermissions(game, new String[] {Manifest.permission.ACCESS_FINE_LOCATION});
        runtime.rejectPermissions(game, new String[] {Manifest.permission.RECORD_AUDIO}, true);

        Intent intent = new Intent(app, GameSystemSettingActivity.class)
                .putExtra("pkg", game).putExtra("pkgName", "Example Game");
        ActivityController<GameSystemSettingActivity> hubController =
                Robolectric.buildActivity(GameSystemSettingActivity.class, intent);
        shadowOf(hubController.get()).setCallingPackage(SETTINGS);
        GameSystemSettingActivity hub = hubController.setup().get();
        backgroundTasksDone();
        String count = hub.getString(R.string.game_app_permission_count, "2");
        TextView summary = OnScreen.shownText(hub.getListView(), count);
        assertNotNull(count, summary);
        ReflectionHelpers.setStaticField(MiscUtils.class, "lastClickTime", Long.MIN_VALUE / 2);
        Finger.tap(summary);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(hub).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(PermissionManagementActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<PermissionManagementActivity> pageController =
                Robolectric.buildActivity(PermissionManagementActivity.class, started);
        shadowOf(pageController.get()).setCallingPackage(app.getPackageName());
        PermissionManagementActivity page = pageController.setup().get();
        backgroundTasksDone();
        // the rows are bound to their answers at the next frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView permissions = page.getListView();
        // the rows' titles, as the page labels them (a game's process may have changed the labels)
        GameRuntimePermissionManager labels = GameRuntimePermissionManager.getDefault();
        CheckBox location = rowSwitch(permissions, labels.getPermissionDescription(app, Manifest.permission.ACCESS_FINE_LOCATION));
        CheckBox audio = rowSwitch(permissions, labels.getPermissionDescription(app, Manifest.permission.RECORD_AUDIO));
        assertTrue(location.isChecked());
        assertFalse(audio.isChecked());
        ReflectionHelpers.setStaticField(MiscUtils.class, "lastClickTime", Long.MIN_VALUE / 2);
        Finger.tap(audio);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(rowSwitch(permissions, labels.getPermissionDescription(app, Manifest.permission.RECORD_AUDIO)).isChecked());
        pageController.pause().stop();
        backgroundTasksDone();
        assertEquals(Integer.valueOf(GameRuntimePermissionProvider.MODE_ACCEPT),
                GamePermission.queryPermissions(app, game).get(Manifest.permission.RECORD_AUDIO));
        assertEquals(Integer.valueOf(GameRuntimePermissionProvider.MODE_ACCEPT),
                GamePermission.queryPermissions(app, game).get(Manifest.permission.ACCESS_FINE_LOCATION));
        pageController.destroy();
        hubController.pause().stop().destroy();
    }

    /**
     * A red packet activity is on, so the title bar's setting stored its switch (on) in the default
     * store: the game's other settings page lists that switch, on.
     */
    @Test
    public void theOtherSettingsPageListsTheStoredRedPacketSwitch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the page is opened by the platform's own hub, a system app
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        RuntimeEnvironment.setQualifiers("w360dp-h800dp-port");
        MMKVUtils.getDefaultMMKV().encode("RED_PACKET_SET_VISIBLE", true);
        try {
            Intent intent = new Intent(app, OtherSettingsActivity.class)
                    .putExtra("pkg", "com.example.game").putExtra("pkgName", "Example Game")
                    .putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://" + app.getPackageName()));
            ActivityController<OtherSettingsActivity> controller =
                    Robolectric.buildActivity(OtherSettingsActivity.class, intent).setup();
            backgroundTasksDone();
            CheckBoxPreference redPacket = (CheckBoxPreference) controller.get()
                    .findPreference("com.example.gameRED_PACKET_SET_VISIBLE");
            assertNotNull(redPacket);
            assertEquals(app.getString(R.string.game_setting_red_switch), String.valueOf(redPacket.getTitle()));
            assertTrue(redPacket.isChecked());
            controller.pause().stop().destroy();
        } finally {
            MMKVUtils.getDefaultMMKV().removeValueForKey("RED_PACKET_SET_VISIBLE");
        }
    }

    /** The switch of the list's row that shows the given title. */
    private static CheckBox rowSwitch(ListView list, String title) {
        TextView shown = OnScreen.shownText(list, title);
        assertNotNull(title, shown);
        View row = shown;
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row.findViewById(android.R.id.checkbox);
    }

    /** The pages load on AsyncTask's serial executor; its results are posted to the main thread. */
    private static void backgroundTasksDone() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theGameFromTheUriGetsItsSettingsEntries() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameSystemSettingActivity.class)
                .setData(Uri.parse("hap://settings?pkg=com.example.game&pkgName=Example%20Game&sourceFrom=2"));
        ActivityController<GameSystemSettingActivity> controller =
                Robolectric.buildActivity(GameSystemSettingActivity.class, intent);
        shadowOf(controller.get()).setCallingPackage(SETTINGS);
        GameSystemSettingActivity activity = controller.setup().get();
        assertFalse(activity.isFinishing());
        assertNotNull(activity.findPreference("permission_management"));
        assertNotNull(activity.findPreference("notification_management"));
        assertNotNull(activity.findPreference("other_settings"));
    }

    @Test
    public void withoutAGameTheScreenCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameSystemSettingActivity.class);
        ActivityController<GameSystemSettingActivity> controller =
                Robolectric.buildActivity(GameSystemSettingActivity.class, intent);
        shadowOf(controller.get()).setCallingPackage(SETTINGS);
        GameSystemSettingActivity activity = controller.create().get();
        assertTrue(activity.isFinishing());
    }
}
