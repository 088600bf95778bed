package com.vivo.mobilead.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.vivo.ad.model.AdSourceConfig;
import com.vivo.mobilead.model.AdSlotInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdBidSelectorTest {

    private static final int TT = 1;
    private static final int GDT = 2;
    private static final int VIVO = 3;

    private static class Recorder implements AdBidSelector.SelectionListener {
        final List<String> events = new ArrayList<>();
        AdSlotInfo slot;

        @Override
        public void onSuccess(AdSlotInfo response) {
            slot = response;
            events.add("success");
        }

        @Override
        public void onError(int code, String message) {
            events.add("error " + code + " " + message);
        }

        @Override
        public void onSelected(Integer type) {
            events.add("selected " + type);
        }
    }

    private static AdSourceConfig config(int type, int priority, String posId) {
        AdSourceConfig config = new AdSourceConfig();
        config.sourceType = type;
        config.priority = priority;
        config.showFactor = 1f;
        config.posId = posId;
        return config;
    }

    private static AdBidSelector<?> selector(Recorder recorder, Integer... types) {
        HashMap<Integer, AdSourceConfig> configs = new HashMap<>();
        configs.put(TT, config(TT, 1, "tt-pos"));
        configs.put(GDT, config(GDT, 2, "gdt-pos"));
        configs.put(VIVO, config(VIVO, 3, "vivo-pos"));
        AdBidSelector<?> selector = new AdBidSelector<>(configs, Arrays.asList(types), "req", "pos");
        selector.setCallback(recorder);
        return selector;
    }

    /** The SDK's own result carries the priority list; its first cached source wins. */
    @Test
    public void primaryPriorityListPicksFirstCachedSource() {
        Recorder recorder = new Recorder();
        AdBidSelector<?> selector = selector(recorder, VIVO, GDT, TT);

        selector.onResult(new NativeAdParams2().setPriority(VIVO).setCached(true).setSizes(new int[]{GDT, VIVO}));
        selector.onResult(new NativeAdParams2().setPriority(GDT).setCached(true));
        selector.onResult(new NativeAdParams2().setPriority(TT).setCached(true));

        assertEquals(Arrays.asList("success", "selected " + GDT), recorder.events);
        assertEquals("gdt-pos", recorder.slot.token);
    }

    /** Without a priority hit, the cached source of the lowest configured priority wins. */
    @Test
    public void withoutPriorityListLowestPriorityCachedSourceWins() {
        Recorder recorder = new Recorder();
        AdBidSelector<?> selector = selector(recorder, VIVO, GDT, TT);

        selector.onResult(new NativeAdParams2().setPriority(VIVO).setCached(false).setToken("no ad").setPosition(40218));
        selector.onResult(new NativeAdParams2().setPriority(GDT).setCached(true));
        selector.onResult(new NativeAdParams2().setPriority(TT).setCached(true));

        assertEquals(Arrays.asList("success", "selected " + TT), recorder.events);
    }

    /** When every source failed, the listener gets the last failure's code and message. */
    @Test
    public void allSourcesFailedReportsLastFailure() {
        Recorder recorder = new Recorder();
        AdBidSelector<?> selector = selector(recorder, VIVO, GDT);

        selector.onResult(new NativeAdParams2().setPriority(VIVO).setCached(false).setToken("no ad").setPosition(40218));
        selector.onResult(new NativeAdParams2().setPriority(GDT).setCached(false).setToken("gdt failed").setPosition(500));

        assertEquals(Arrays.asList("success", "error 500 gdt failed"), recorder.events);
    }

    /** The timeout selects among the results in so far; a later result changes nothing. */
    @Test
    public void timeoutSelectsArrivedResultsAndIgnoresLateOnes() {
        Recorder recorder = new Recorder();
        AdBidSelector<?> selector = selector(recorder, VIVO, GDT);

        selector.onResult(new NativeAdParams2().setPriority(GDT).setCached(true));
        selector.run();
        selector.onResult(new NativeAdParams2().setPriority(VIVO).setCached(true).setSizes(new int[]{VIVO}));
        selector.run();

        assertEquals(Arrays.asList("success", "selected " + GDT), recorder.events);
    }

    /** A timeout with nothing in reports the timeout error and no slot. */
    @Test
    public void timeoutWithNoResultReportsTimeout() {
        Recorder recorder = new Recorder();
        AdBidSelector<?> selector = selector(recorder, VIVO);

        selector.run();

        assertEquals(Arrays.asList("success", "error 40213 请求耗费时间太长，请检查网络状态是否良好"), recorder.events);
        assertNull(recorder.slot.slotId);
    }
}
