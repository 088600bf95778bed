package com.vivo.hybrid.game.huchuan.path;

import java.io.File;

/**
 * Relative paths of three JSON files in the game_transfer_json_info folder, the same folder that
 * GameMultiFileHelper.cleanTempFiles deletes under its files path.
 */
public class TransferJsonPaths {
    public static final String shortcutInfoJsonPath = "game_transfer_json_info" + File.separator + "game_transfer_shortcut_info.json";
    public static final String historyGameJsonPath = "game_transfer_json_info" + File.separator + "game_transfer_history_game.json";
    public static final String systemConfigJsonPath = "game_transfer_json_info" + File.separator + "game_transfer_system_config.json";
}
