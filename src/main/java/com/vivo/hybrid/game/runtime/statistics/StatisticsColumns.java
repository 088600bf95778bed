/*
 * Column names for the game_statistics table. Implementing BaseColumns supplies the _ID column
 * name the schema uses as its primary key. The column for FLOW_MOBILE is named flow_data.
 */
package com.vivo.hybrid.game.runtime.statistics;

import android.provider.BaseColumns;

public class StatisticsColumns implements BaseColumns {

    public static final String APP_ID = "appId"; // 游戏包名

    public static final String DATE = "date"; // 时间 yyyyMMdd

    public static final String DURATION = "duration"; // 使用时长

    public static final String FLOW_MOBILE = "flow_data"; // 使用流量 移动

    public static final String FLOW_WIFI = "flow_wifi"; // 使用流量 WIFI

    public static final String CREATE_TIME = "create_time"; // 创建时间

    public static final String UPDATE_TIME = "update_time"; // 更新时间

}
