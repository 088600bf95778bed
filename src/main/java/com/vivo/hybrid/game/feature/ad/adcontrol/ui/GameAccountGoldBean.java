/*
 * Plain holder for an account's gold-coin state: an account type code, the total coin count, the
 * count still claimable and a string of ad task ids. GameAdPrivilegeTipDialog reads all four
 * values to pick its tip layout and to pass the task ids on when its button is tapped.
 */
package com.vivo.hybrid.game.feature.ad.adcontrol.ui;

/**
 * 账号金币信息
 */
public class GameAccountGoldBean {
    /**
     * 账号类型
     */
    private int accountType;

    /**
     * 账号金币数量
     */
    private int totalGoldCoins;

    /**
     * 账号可领取金币数量
     */
    private int receiveGoldCoins;

    /**
     * 可领取金币的广告任务
     */
    private String taskIds;

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public int getTotalGoldCoins() {
        return totalGoldCoins;
    }

    public void setTotalGoldCoins(int totalGoldCoins) {
        this.totalGoldCoins = totalGoldCoins;
    }

    public int getReceiveGoldCoins() {
        return receiveGoldCoins;
    }

    public void setReceiveGoldCoins(int receiveGoldCoins) {
        this.receiveGoldCoins = receiveGoldCoins;
    }

    public String getTaskIds() {
        return taskIds;
    }

    public void setTaskIds(String taskIds) {
        this.taskIds = taskIds;
    }

    @Override
    public String toString() {
        // Only for logging; taskIds is quoted, so a null value prints as 'null' inside the quotes.
        return "GameAccountGoldBean{" +
                "accountType=" + accountType +
                ", totalGoldCoins=" + totalGoldCoins +
                ", receiveGoldCoins=" + receiveGoldCoins +
                ", taskIds='" + taskIds + '\'' +
                '}';
    }
}
