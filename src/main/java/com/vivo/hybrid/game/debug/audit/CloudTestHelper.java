/*
 * Writes cloud-test markers to the log: a start line with the list of test actions, and one JSON
 * object for each check result, keyed by the MINIGAME_CLOUDTEST_* names. Passing results are
 * logged at warning level and failing ones at WTF level, so the two can be told apart.
 */
package com.vivo.hybrid.game.debug.audit;

import com.vivo.logging.LogUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云测助手
 */
public class CloudTestHelper {

    public static final String MINIGAME_CLOUDTEST_RESULT = "MINIGAME_CLOUDTEST_RESULT";
    public static final String MINIGAME_CLOUDTEST_ACTION = "MINIGAME_CLOUDTEST_ACTION";
    public static final String MINIGAME_CLOUDTEST_LIST = "MINIGAME_CLOUDTEST_LIST";
    public static final String MINIGAME_CLOUDTEST_MSG = "MINIGAME_CLOUDTEST_MSG";

    /*
     * 云测action
     */
    public enum CloudTest {
        /**
         * values() order fixes the action list printed by printCloudTestActionList.
         */
        LaunchTime, FPS, Memory, Pay
    }

    public static void printCloudTestActionList(String gameName) {
        LogUtils.logWarning("MINIGAME_CloudTestHelper", gameName + " 开始进行云测自动化测试！");
        LogUtils.logWarning("MINIGAME_CloudTestHelper", "MINIGAME_CLOUDTEST_LIST:" + Arrays.toString(CloudTest.values()));
    }

    /**
     * If building the JSON throws, the exception is swallowed and no line is logged for that
     * result.
     */
    public static void printCloudTestResult(boolean result, CloudTest cloudTest, String msg) {
        try {
            JSONObject cloudTestResult = new JSONObject();
            cloudTestResult.put(MINIGAME_CLOUDTEST_RESULT, result);
            cloudTestResult.put(MINIGAME_CLOUDTEST_ACTION, cloudTest);
            cloudTestResult.put(MINIGAME_CLOUDTEST_MSG, msg);
            if (result) {
                LogUtils.logWarning("MINIGAME_CloudTestHelper", cloudTestResult.toString());
            } else {
                LogUtils.logWtf("MINIGAME_CloudTestHelper", cloudTestResult.toString());
            }
        } catch (JSONException e) {

        }
    }
}
