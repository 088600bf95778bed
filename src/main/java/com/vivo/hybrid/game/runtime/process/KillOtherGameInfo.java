/*
 * Holds one game's id, package name, process id, task name and type, set once in the constructor
 * and only read through the getters afterwards; KillOtherGamesManager stores these by id and later
 * uses them to end a game's process and task.
 */
package com.vivo.hybrid.game.runtime.process;

/**
 * 待杀掉的其他游戏信息
 */
public class KillOtherGameInfo {
    /**
     * 游戏id
     */
    private int id;
    /**
     * 游戏包名
     */
    private String pkgName;
    /**
     * 游戏的进程
     */
    private int processId;
    /**
     * 游戏的任务栈
     */
    private String taskName;
    /**
     * 游戏类型
     */
    private int type;

    public KillOtherGameInfo(int id, String pkgName, int processId, String taskName, int type) {
        this.id = id;
        this.pkgName = pkgName;
        this.processId = processId;
        this.taskName = taskName;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getProcessId() {
        return processId;
    }

    public String getTaskName() {
        return taskName;
    }

    /**
     * killotherGames compares this value with its notKillThis argument to choose which stored
     * games get killed.
     */
    public int getType() {
        return type;
    }

}
