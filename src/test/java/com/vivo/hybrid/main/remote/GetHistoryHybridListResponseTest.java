package com.vivo.hybrid.main.remote;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.IBinder;

import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.aidl.IHybridClient;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;

import org.brivirel.runtime.Runtime;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GetHistoryHybridListResponseTest {

    private final List<String> answers = new ArrayList<>();

    private final ResponseCallback client = new ResponseCallback("client@1", new IHybridClient() {
        @Override
        public void notifyBundle(String name, int code, Bundle bundle) {
            answers.add(code + ":" + bundle);
        }

        @Override
        public void notifyString(String name, int code, String content) {
            answers.add(code + ":" + content);
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }, 1);

    /** The two latest apps used are games the runtime did not launch: the two apps before them are answered. */
    @Test
    public void askedCountIsFilledWithAppsWhenTheLatestAreGames() throws Exception {
        Runtime.getInstance().setContext(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setStaticField(AppManager.class, "sInstance", null);
        put("com.example.game1", 2, 400);
        put("com.example.game2", 2, 300);
        put("com.example.app1", 1, 200);
        put("com.example.app2", 1, 100);

        RemoteRequest request = RemoteRequest.fromJsonString("{\"Request_mId\":1,"
                + "\"Request_mRequestKey\":\"getHistoryHybridList\",\"Request_mClientPkg\":\"com.example.launcher\","
                + "\"Request_mTimeout\":0,\"Request_mParams\":{\"count\":2,\"asc\":false}}");
        assertEquals(0, ResponseHolder.create("getHistoryHybridList", null)
                .invoke(RuntimeEnvironment.getApplication(), request, client));

        assertEquals(1, answers.size());
        JSONArray apps = new JSONArray(answers.get(0).substring("0:".length()));
        assertEquals(2, apps.length());
        assertEquals("com.example.app1", apps.getJSONObject(0).getString("package_name"));
        assertEquals("com.example.app2", apps.getJSONObject(1).getString("package_name"));
    }

    private static void put(String pkg, int appType, long lastUse) throws Exception {
        AppItem item = AppItem.fromLocalJson(new JSONObject().put("package_name", pkg).put("title_zh", pkg)
                .put("icon_url", "http://example.com/" + pkg + ".png").put("isInstalled", true)
                .put("last_open_time", lastUse).put("appType", appType));
        AppManager.getInstance().getAppItemMap().put(pkg, item);
    }
}
