package com.vivo.hybrid.game.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.game.utils.MMKVUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game reads its switches, numbers and lists from the game config store, with the caller's
 * default where a key is absent or its value does not parse.
 */
@RunWith(RobolectricTestRunner.class)
public class GameConfigTest {

    private MMKV mStore;

    @Before
    public void setUp() {
        mStore = MMKVUtils.getGameConfigManagerMMKV();
        mStore.clearAll();
    }

    @Test
    public void storedValuesAreReadWithTheirTypeAndAbsentOrBadOnesGiveTheDefault() {
        mStore.encode("networkAbnormal", "1");
        mStore.encode("enableGameRpkServer", "false");
        mStore.encode("getUserRankListInterval", "60000");
        mStore.encode("powerConsumptionReportSwitch", "0.25");
        mStore.encode("gameCacheCleanNew", "often");
        mStore.encode("gameStorageConfig", "{\"file\":false}");

        GameConfig config = GameConfig.getInstance();
        assertEquals(1, config.getInt("networkAbnormal", 0));
        assertFalse(GameConfigManager.getInstance().getBoolean("enableGameRpkServer", true));
        assertEquals(60000L, config.getLong("getUserRankListInterval", 5L));
        assertEquals(0.25, config.getDouble("powerConsumptionReportSwitch", 1.0), 0.0);
        assertEquals(1, GameConfigManager.getInstance().getInt("gameCacheCleanNew", 1));
        assertEquals(2, config.getInt("enableNotificationPermission", 2));
        assertEquals("0", config.getString("strategy", "0"));
        assertFalse(config.getJSONObject("gameStorageConfig").optBoolean("file", true));
        assertNull(config.getJSONObject("missingConfig"));
    }

    @Test
    public void listsComeFromTheStoreOrTheDefaultAndMatchWholeEntries() {
        mStore.encode("disableLocalVideoList", "com.a.game, com.b.game");
        mStore.encode("soldOutSourceLoad", "all");

        assertTrue(GameConfig.isInList("disableLocalVideoList", "", "com.b.game"));
        assertFalse(GameConfig.isInList("disableLocalVideoList", "", "com.b"));
        assertTrue(GameConfig.isInSwitchList("disableMiniGameSourceType",
                "erlouzuijinshiyong,erloushoucang", "erloushoucang"));
        assertFalse(GameConfig.isInConfigList("shieldPlaceAdSourceList", "", "com.a.game"));
        assertTrue(GameConfig.isValueMatched("soldOutSourceLoad", "", "shortcut"));
        assertEquals(4, GameConfig.getInstance().getJSONArray("deeplinkWhitelist",
                "[\"com.vivo.hiboard\",\"com.vivo.browser\",\"com.vivo.hybrid\",\"com.vivo.game\"]")
                .length());
    }
}
