/*
 * Data holder for one pendant activity's configuration and state: id and type (default -1), jump
 * links, daily show count, first notification text, current level and total time, and a list of
 * levels.
 */
package com.vivo.hybrid.game.activities.pendant;

import com.vivo.hybrid.game.runtime.model.BaseEntity;

import java.util.List;

public class PendantConfigBean extends BaseEntity {

    public int id = -1;
    public int type = -1;
    public String name;
    public String deepLinkUrl;
    public String h5JumpUrl;
    public List<LevelConfig> levelConfigList;
    public int currentTimeLevel;
    public long currentTotalTime = -1;
    public String activityMaterial;
    public int showCountPerDay;
    public String firstNotificationContent;
    public boolean hasPendantActivity;

    /**
     * Each level pairs a level number and time with two lines of tip text.
     */
    public static class LevelConfig extends BaseEntity {
        public int level;
        public int time;
        public String firstLineTips;
        public String secondLineTips;
    }
}
