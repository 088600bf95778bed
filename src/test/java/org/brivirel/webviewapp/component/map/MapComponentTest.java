package org.brivirel.webviewapp.component.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.baidu.mapcom.map.BaiduMap;
import com.baidu.mapcom.map.MapStatus;
import com.baidu.mapcom.map.MapView;
import com.baidu.mapcom.map.Marker;

import java.lang.reflect.Field;
import java.util.List;

import org.brivirel.runtime.ProviderManager;
import org.brivirel.runtime.Runtime;
import org.brivirel.webviewapp.bridge.WebHybridManager;
import org.brivirel.webviewapp.component.ComponentRegistry;
import org.brivirel.webviewapp.component.map.model.MapFrameLayout;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapComponentTest {

    private Map map;
    private BaiduMap baiduMap;

    /** A page's map tag: its centre and markers, given as props, reach the map SDK's map. */
    @Test
    public void propsReachTheMap() throws Exception {
        createMap();
        JSONObject props = new JSONObject();
        props.put("latitude", 39.9);
        props.put("longitude", 116.4);
        props.put("markers", "[{\"id\":7,\"latitude\":39.91,\"longitude\":116.41,\"title\":\"A\"}]");
        map.applyProps(props);

        MapStatus status = baiduMap.getMapStatus();
        assertEquals(39.9, status.target.latitude, 1e-9);
        assertEquals(116.4, status.target.longitude, 1e-9);

        List<?> overlays = awaitOverlays();
        assertEquals(1, overlays.size());
        Marker marker = (Marker) overlays.get(0);
        assertEquals(7, marker.getExtraInfo().getInt("markerId"));
        assertEquals(39.91, marker.getPosition().latitude, 1e-9);
        assertTrue(marker.getExtraInfo().getString("callout").contains("\"A\""));
    }

    /** A malformed callout is refused when the marker is read, so the marker still shows, without it. */
    @Test
    public void badCalloutLeavesTheMarkerWithoutOne() throws Exception {
        createMap();
        JSONObject props = new JSONObject();
        props.put("markers", "[{\"id\":3,\"latitude\":30.5,\"longitude\":114.3,\"callout\":\"{not json\"}]");
        map.applyProps(props);

        List<?> overlays = awaitOverlays();
        assertEquals(1, overlays.size());
        assertNull(((Marker) overlays.get(0)).getExtraInfo().getString("callout"));
    }

    private void createMap() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Runtime.getInstance().onCreate(activity.getApplication());
        final WebHybridManager hybridManager = new WebHybridManager(activity, "org.example.map");
        // the web-map provider the runtime registers under "webmap" hands out the Baidu proxy
        ProviderManager.getDefault().addProvider("webmap", new WebMapProvider() {
            public boolean isAvailable() {
                return true;
            }

            public void registerMapType(String type) {
            }

            public String resolveMapType(String type) {
                return "";
            }

            public BaseMapComponent createMap(WebHybridManager manager) {
                return new BaiduMapProxy(manager);
            }
        });

        map = (Map) ComponentRegistry.create(null, activity, "map", "map1");
        map.setHybridManager(hybridManager);
        MapFrameLayout frame = (MapFrameLayout) map.createView();
        baiduMap = ((MapView) frame.getChildAt(0)).getMap();
    }

    /** Markers are built on the map's executor, then added on the main thread. */
    private List<?> awaitOverlays() throws Exception {
        List<?> overlays = overlays(baiduMap);
        for (int i = 0; i < 100 && overlays.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return overlays;
    }

    private static List<?> overlays(BaiduMap map) throws Exception {
        Field field = BaiduMap.class.getDeclaredField("overlays");
        field.setAccessible(true);
        return (List<?>) field.get(map);
    }
}
