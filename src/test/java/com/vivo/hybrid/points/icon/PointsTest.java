package com.vivo.hybrid.points.icon;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.vivo.hybrid.common.ObjectStore;

import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.PointsProvider;
import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.bridge.FeatureCallback;
import org.brivirel.model.BaseAppInfo;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    /** The points icon the page subscribes to; the test plays its events. */
    private static class IconEvents implements PointsProvider {
        PointsProvider.IconListener listener;

        @Override
        public void setIconListener(PointsProvider.IconListener listener) {
            this.listener = listener;
        }

        @Override
        public void initPointsView(Activity activity, BaseAppInfo appInfo) {
        }

        @Override
        public void show(ActionRequest request) {
        }

        @Override
        public void preload(ActionRequest request) {
        }
    }

    private final List<Integer> types = new ArrayList<>();
    private IconEvents icon;
    private HybridManager host;

    @Before
    public void setUp() {
        icon = new IconEvents();
        ObjectStore.getInstance().put("PointsProvider", icon);
        host = new HybridManager(Robolectric.buildActivity(Activity.class).get(), null);
    }

    private ActionRequest subscribe(Points points) throws Exception {
        ActionRequest request = new ActionRequest().setAction("subscribe").setHybridManager(host).setCallback(new FeatureCallback() {
            @Override
            public void answer(ActionResponse response) {
                types.add(((JSONObject) response.getContent()).optInt("type"));
            }
        });
        points.invokeAction(request);
        return request;
    }

    /** Each icon event reaches the subscribed page as its type, 1 (attached) to 5 (points unavailable). */
    @Test
    public void iconEventsAnswerTheSubscriptionWithTheirType() throws Exception {
        subscribe(new Points());

        icon.listener.onViewAttached();
        icon.listener.onIconClicked();
        icon.listener.onPointsUnavailable();

        assertEquals(List.of(1, 2, 5), types);
    }

    /** An unknown action ends the subscription, and so does the destruction of the page host. */
    @Test
    public void unknownActionAndHostDestroyEndTheSubscription() throws Exception {
        Points points = new Points();
        subscribe(points);
        points.invokeAction(new ActionRequest().setAction("other"));
        icon.listener.onCloseClicked();
        assertEquals(List.of(), types);

        subscribe(points);
        host.onDestroy();
        icon.listener.onCloseClicked();
        assertEquals(List.of(), types);
    }
}
