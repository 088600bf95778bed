package org.brivirel.webviewapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.brivirel.webviewapp.view.refreshlayout.SmartRefreshLayout;
import org.brivirel.webviewapp.view.refreshlayout.api.RefreshLayout;
import org.brivirel.webviewapp.view.refreshlayout.constant.RefreshState;
import org.brivirel.webviewapp.view.refreshlayout.listener.OnRefreshListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class RefreshHeaderViewTest {

    @Test
    public void pullDownRefreshRunsUntilFinishedThenTheHeaderLeaves() {
        SmartRefreshLayout layout = new SmartRefreshLayout(RuntimeEnvironment.getApplication());
        RefreshHeaderView header = new RefreshHeaderView(RuntimeEnvironment.getApplication());
        layout.setRefreshHeader(header);
        final List<RefreshLayout> refreshed = new ArrayList<>();
        layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshed.add(refreshLayout);
            }
        });

        assertTrue(layout.autoRefresh());
        assertFalse(layout.autoRefresh());
        assertEquals(1, refreshed.size());
        assertSame(layout, refreshed.get(0));
        assertEquals(RefreshState.Refreshing, layout.getState());

        layout.finishRefresh();
        assertEquals(RefreshState.RefreshFinish, layout.getState());
        // The header asks to stay 400 ms after the refresh.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(399));
        assertEquals(RefreshState.RefreshFinish, layout.getState());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(RefreshState.None, layout.getState());
    }

    @Test
    public void aRefreshStartedWhileTheHeaderLeavesRunsUntilItsOwnFinish() {
        SmartRefreshLayout layout = new SmartRefreshLayout(RuntimeEnvironment.getApplication());
        layout.setRefreshHeader(new RefreshHeaderView(RuntimeEnvironment.getApplication()));
        assertTrue(layout.autoRefresh());
        layout.finishRefresh();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(layout.autoRefresh());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(RefreshState.Refreshing, layout.getState());
        layout.finishRefresh();
        assertEquals(RefreshState.RefreshFinish, layout.getState());
    }
}
