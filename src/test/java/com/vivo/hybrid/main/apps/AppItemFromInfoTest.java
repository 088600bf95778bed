package com.vivo.hybrid.main.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import org.brivirel.model.AppInfo;
import org.brivirel.model.AppInstallType;
import org.brivirel.model.BaseAppInfo;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppItemFromInfoTest {

    @Test
    public void manifestTypeChoosesTheItemKind() throws Exception {
        AppInfo game = (AppInfo) BaseAppInfo.fromManifest(new JSONObject("{\"package\":\"com.example.game\",\"name\":\"G\","
                + "\"versionCode\":3,\"type\":\"game\",\"orientation\":\"landscape\"}"));
        AppItem gameItem = AppItem.createFromInfo(game, true);
        assertTrue(gameItem instanceof GameItem2);
        assertEquals(AppItem.APP_TYPE_GAME, gameItem.getAppType());
        assertEquals("landscape", ((GameItem2) gameItem).getOrientation());

        AppInfo app = (AppInfo) BaseAppInfo.fromManifest(new JSONObject("{\"package\":\"com.example.app\",\"name\":\"A\",\"type\":\"app\"}"));
        AppItem appItem = AppItem.createFromInfo(app, true);
        assertEquals(AppItem.class, appItem.getClass());
        assertEquals(AppItem.APP_TYPE_USUAL, appItem.getAppType());
    }

    @Test
    public void storeSubpackagesAreReadForThePackage() throws Exception {
        AppItem item = AppItem.fromJson(new JSONObject("{\"package_name\":\"com.example.app\",\"title_zh\":\"A\","
                + "\"sub_rpk_list\":[{\"name\":\"pkgA\",\"resource\":\"/pages/a\",\"standalone\":true}]}"));
        List<AppInstallType> subs = item.getSubRpkList();
        assertEquals(1, subs.size());
        assertEquals("com.example.app", subs.get(0).getPackage());
        assertEquals("pkgA", subs.get(0).getName());
        assertEquals("/pages/a", subs.get(0).getResource());
        assertTrue(subs.get(0).isStandalone());
    }

    @Test
    public void storedItemComesBackWithItsKindVersionAndStreamLoad() throws Exception {
        AppItem quickGame = QuickGameItem.createQuickGameItem("com.example.qgame", "Q");
        assertTrue(AppItem.fromJson(new JSONObject(quickGame.toJson())) instanceof QuickGameItem);
        assertTrue(AppItem.fromLocalJson(new JSONObject(quickGame.toLocalJson())) instanceof QuickGameItem);

        AppInfo app = (AppInfo) BaseAppInfo.fromManifest(new JSONObject("{\"package\":\"com.example.app\",\"name\":\"A\","
                + "\"versionName\":\"1.2.0\",\"type\":\"app\"}"));
        AppItem restored = AppItem.fromJson(new JSONObject(AppItem.createFromInfo(app, true).toJson()));
        assertEquals("1.2.0", restored.getVersionName());

        assertTrue(AppItem.fromJson(new JSONObject("{\"package_name\":\"com.example.app\",\"isStreamLoad\":true}")).isStreamLoad());
    }
}
