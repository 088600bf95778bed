/*
 * Response body of queryConfig; each field is read by one config.
 */
package com.vivo.hybrid.game.config.livedata;

import java.util.ArrayList;

public class GameBusinessConfig {
    public Integer quickSwitchType;
    public ArrayList<String> titleBarWhiteList;
}
