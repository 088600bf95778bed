/*
 * Turns a RedPacketConfigBean into typed activity state. Time strings become epoch milliseconds,
 * the version string becomes an int, invalid stage tasks are dropped, and the nested resource
 * block is flattened into URL fields. Callers then ask whether the current clock falls inside the
 * activity window or the cash-out window. They can also compare a new state with an older one to
 * detect a changed period or task list. cacheResource queues Glide preloads of the popup images
 * through MainThread.post, and widgetCacheExisted checks Glide's disk cache for the two widget
 * images.
 */
package com.vivo.hybrid.game.activities.redpacket.data;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.signature.EmptySignature;
import com.bumptech.glide.signature.ObjectKey;
import com.vivo.hybrid.game.activities.redpacket.RedPacketManager;
import com.vivo.hybrid.game.activities.redpacket.bean.RedPacketConfigBean;
import com.vivo.hybrid.game.activities.redpacket.bean.ResConfigBean;
import com.vivo.hybrid.game.activities.redpacket.bean.StageTaskBean;
import com.vivo.hybrid.game.activities.redpacket.helper.DataCacheKey;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RedPacketState {

    private static final String TAG = "RedPacketState";

    /**
     * Shared by every instance for the three config time strings; SimpleDateFormat reads them in
     * the device's default time zone.
     */
    private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * -1 marks an unset time; duringActivity and allowCrashOut treat any value of 0 or less as not
     * configured.
     */
    long startTime = -1;
    long endTime = -1;
    String apkJumpUrl;
    String rpkJumpUrl;
    /**
     * Stays at Integer.MAX_VALUE unless the config carries a positive numeric version.
     */
    int apkVersion = Integer.MAX_VALUE;
    int firstRedAmount = 0;
    int taskTime = 0; //每阶段的时间
    /**
     * Never null: it starts empty and only receives validated copies, so the size checks below
     * need no null test.
     */
    List<StageTaskBean> taskList = new ArrayList<>(); //阶段任务，任务值为任务时长和金额
    boolean carveUpQualification; //抢红包资格

    int defaultFirstRedAmount = 0; // 默认首次红包弹窗金额
    int minIssueAmount = 0; //可提现最小金额阈值
    int popupAmount = 0;  //服务弹窗送出现金阈值
    /**
     * Upper bound of both the cash-out window and the image preloading; it is -1 when the value is
     * unset or could not be parsed.
     */
    long endIssueTime = -1; //发放截止时间
    boolean issueAmountStatus = false;
    int userTotalAmount; //用户已获得红包总金额

    //资源
    String widgetUrl = ""; //悬浮红包窗口入口
    String widgetDownUrl = ""; //引擎下载窗口入口
    String dialogFirstUrl = "";    //首次红包弹窗（首次登陆红包）资源
    String dialogEarnedUrl = "";   //累积红包弹窗资源
    String dialogFinalUrl = ""; //仅发放弹窗部分的资源
    String btnCloseUrl = "";    //关闭按钮资源
    /**
     * These empty defaults let the isEmpty checks skip resources when the config has no resource
     * block; textColor can still become null through getColorNumber.
     */
    String textColor = ""; // 颜色


    /**
     * Leaves every field at its default, so duringActivity and allowCrashOut return false until
     * URLs, times and tasks are set.
     */
    public RedPacketState() {

    }

    public RedPacketState(RedPacketConfigBean configBean) {
        setTaskList(configBean.getTask());
        setCarveUpQualification(configBean.isCarveUpQualification());
        try {
            // All three strings are parsed before any field is assigned, so a failure on any one,
            // including a null string, leaves startTime, endTime and endIssueTime all at -1.
            Date date = sDateFormat.parse(configBean.getStartTime());
            Date dateEnd = sDateFormat.parse(configBean.getEndTime());
            Date dateIssueEnd = sDateFormat.parse(configBean.getEndIssueTime());
            startTime = date.getTime();
            endTime = dateEnd.getTime();
            endIssueTime = dateIssueEnd.getTime();
        } catch (Exception e) {
            LogUtils.logError(TAG, "parse date failed", e);
        }
        if (configBean.getFirstRedAmount() > 0) {
            firstRedAmount = configBean.getFirstRedAmount();
        }
        String apkVer = configBean.getApkVersion();
        if (!TextUtils.isEmpty(apkVer)) {
            try {
                // A non-numeric string throws NumberFormatException, which is caught here and
                // leaves apkVersion at Integer.MAX_VALUE.
                int version = Integer.parseInt(apkVer);
                if (version > 0) {
                    apkVersion = version;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        apkJumpUrl = configBean.getApkJumpUrl();
        rpkJumpUrl = configBean.getRpkJumpUrl();

        if (configBean.getTaskTime() > 0) {
            taskTime = configBean.getTaskTime();
        }

        // These values are copied without checks, so zero or negative config values are kept as
        // they are.
        defaultFirstRedAmount = configBean.getDefaultFirstRedAmount();
        minIssueAmount = configBean.getMinIssueAmount();
        popupAmount = configBean.getPopupAmount();
        issueAmountStatus = configBean.isIssueAmountStatus();
        userTotalAmount = configBean.getUserTotalAmount();

        // Without a resource block, the seven resource fields keep their empty-string defaults.
        ResConfigBean resConfigBean = configBean.getRedPacketResource();
        if (resConfigBean != null) {
            widgetUrl = resConfigBean.getEngineRedPackerWidgets();
            widgetDownUrl = resConfigBean.getEngineDownWidgets();
            dialogFirstUrl = resConfigBean.getFirstPopPic();
            dialogEarnedUrl = resConfigBean.getTotalPopPic();
            dialogFinalUrl = resConfigBean.getIssuePopPic();
            btnCloseUrl = resConfigBean.getPopButton();
            textColor = resConfigBean.getColorNumber();
        }
    }

    /**
     * Appends validated copies rather than the config's own objects, so later changes to those
     * beans do not reach this state. For example, entries {amount 10, stage 5, total 30} and
     * {amount 20, stage 0, total 30} yield a list holding only the first.
     */
    private void setTaskList(List<StageTaskBean> list) {
        if (list == null) {
            return;
        }
        for (StageTaskBean taskBean : list) {
            if (taskBean != null && taskBean.getAmount() >= 0
                    && taskBean.getStageTime() > 0
                    && taskBean.getTotalTime() > 0) {
                StageTaskBean item = new StageTaskBean();
                item.setAmount(taskBean.getAmount());
                item.setStageTime(taskBean.getStageTime());
                item.setTotalTime(taskBean.getTotalTime());
                taskList.add(item);
            }
        }
    }


    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setApkVersion(int apkVersion) {
        this.apkVersion = apkVersion;
    }

    public void setApkJumpUrl(String apkJumpUrl) {
        this.apkJumpUrl = apkJumpUrl;
    }

    public void setRpkJumpUrl(String rpkJumpUrl) {
        this.rpkJumpUrl = rpkJumpUrl;
    }

    public void setFirstRedAmount(int firstRedAmount) {
        this.firstRedAmount = firstRedAmount;
    }

    public void setTaskTime(int taskTime) {
        this.taskTime = taskTime;
    }

    public void setCarveUpQualification(boolean carveUpQualification) {
        this.carveUpQualification = carveUpQualification;
    }

    public boolean isCarveUpQualification() {
        return carveUpQualification;
    }

    ////////////////////get方法////////////////////
    public int getApkVersion() {
        return apkVersion;
    }

    public String getApkJumpUrl() {
        return apkJumpUrl;
    }

    public String getRpkJumpUrl() {
        return rpkJumpUrl;
    }

    public int getFirstRedAmount() {
        return firstRedAmount;
    }

    public int getTaskTime() {
        return taskTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public List<StageTaskBean> getTaskList() {
        return taskList;
    }

    /**
     * 在活动期间：需配置了跳转地址、起止时间和任务列表，且当前时间在起止时间内
     */
    public boolean duringActivity() {
        // Example: with both URLs set, startTime 1000, endTime 5000 and one task, a clock of 5000
        // returns true because both bounds are inclusive, while 5001 returns false.
        if (TextUtils.isEmpty(apkJumpUrl) || TextUtils.isEmpty(rpkJumpUrl)
                || startTime <= 0 || endTime <= 0 || taskList.size() == 0) {
            return false;
        }
        long current = System.currentTimeMillis();
        return current >= startTime && current <= endTime;
    }

    /**
     * 可以提现的时间
     */
    public boolean allowCrashOut() {
        // Applies the same checks as duringActivity plus a set endIssueTime. The window runs from
        // startTime to endIssueTime, both inclusive, so cash-out can stay open after endTime.
        if (TextUtils.isEmpty(apkJumpUrl) || TextUtils.isEmpty(rpkJumpUrl) || startTime <= 0
                || endTime <= 0 || endIssueTime <= 0 || taskList.size() == 0) {
            return false;
        }
        long current = System.currentTimeMillis();
        return current >= startTime && current <= endIssueTime;
    }

    /**
     * 活动时段是否发生变化
     */
    public boolean isPeriodChanged(RedPacketState other) {
        // Compares only startTime and endTime, so a change to endIssueTime alone is not reported;
        // a null other counts as changed.
        if (other == null) {
            return true;
        }
        if (startTime != other.startTime) {
            return true;
        }
        if (endTime != other.endTime) {
            return true;
        }
        return false;
    }

    /**
     * 任务列表是否发生变化
     */
    public boolean isTaskListChanged(RedPacketState other) {
        // Compares tasks by position, on stageTime and amount only. The order of tasks therefore
        // matters, while a differing totalTime is not detected.
        if (other == null) {
            return true;
        }
        if (taskList.size() != other.taskList.size()) {
            return true;
        }
        for (int i = 0; i < taskList.size(); i++) {
            StageTaskBean taskSelf = taskList.get(i);
            StageTaskBean taskOther = other.taskList.get(i);
            if (taskSelf.getStageTime() != taskOther.getStageTime()) {
                return true;
            }
            if (taskSelf.getAmount() != taskOther.getAmount()) {
                return true;
            }
        }
        return false;
    }


    /**
     * 预先缓存图片资源
     */
    public void cacheResource(final Context context) {
        if (context == null) {
            return;
        }
        try {
            // The runnable reads the URL fields, endIssueTime and the manager's flags when it
            // runs, not when it is posted. It has its own try/catch because the outer one covers
            // only the posting call.
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean isActive = RedPacketManager.getInstance().isActive();
                        boolean isCanCrash = RedPacketManager.getInstance().canCrashOut();
                        long currentTime = System.currentTimeMillis();
                        // If endIssueTime is unset (-1) or already past, nothing is preloaded,
                        // whatever the manager flags say.
                        if (currentTime < endIssueTime && isActive) {
                            if (!TextUtils.isEmpty(widgetUrl)) {
                                Glide.with(context).load(widgetUrl).preload();
                            }
                            if (!TextUtils.isEmpty(widgetDownUrl)) {
                                Glide.with(context).load(widgetDownUrl).preload();
                            }
                            if (!TextUtils.isEmpty(dialogFirstUrl)) {
                                Glide.with(context).load(dialogFirstUrl).preload();
                            }
                            if (!TextUtils.isEmpty(dialogEarnedUrl)) {
                                Glide.with(context).load(dialogEarnedUrl).preload();
                            }
                            if (!TextUtils.isEmpty(btnCloseUrl)) {
                                Glide.with(context).load(btnCloseUrl).preload();
                            }
                        }
                        // The issue popup image is preloaded only under canCrashOut, independently
                        // of isActive.
                        if (currentTime < endIssueTime && isCanCrash) {
                            if (!TextUtils.isEmpty(dialogFinalUrl)) {
                                Glide.with(context).load(dialogFinalUrl).preload();
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.logError(TAG, "cache resource error", e);
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.logError(TAG, "cache resource error", e);
        }
    }

    /**
     * Returns true only when both widget URLs are set and the disk cache returns an existing file
     * for each of them.
     */
    public boolean widgetCacheExisted(Context context) {
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(widgetUrl) || TextUtils.isEmpty(widgetDownUrl)) {
            return false;
        }
        // Opens a disk cache over Glide's photo cache directory with a 250 * 1024 * 1024 =
        // 262,144,000-byte limit. The lookup keys pair each URL with the empty signature through
        // DataCacheKey.
        DiskCache diskCache = DiskLruCacheWrapper.create(Glide.getPhotoCacheDir(context), 250 * 1024 * 1024);
        File widgetFile = diskCache
                .get(new DataCacheKey(new ObjectKey(widgetUrl), EmptySignature.obtain()));
        File widgetDownFile = diskCache
                .get(new DataCacheKey(new ObjectKey(widgetDownUrl), EmptySignature.obtain()));
        return widgetFile != null && widgetFile.exists()
                && widgetDownFile != null && widgetDownFile.exists();
    }

    public int getDefaultFirstRedAmount() {
        return defaultFirstRedAmount;
    }

    public void setDefaultFirstRedAmount(int defaultFirstRedAmount) {
        this.defaultFirstRedAmount = defaultFirstRedAmount;
    }

    public int getMinIssueAmount() {
        return minIssueAmount;
    }

    public void setMinIssueAmount(int minIssueAmount) {
        this.minIssueAmount = minIssueAmount;
    }

    public int getPopupAmount() {
        return popupAmount;
    }

    public void setPopupAmount(int popupAmount) {
        this.popupAmount = popupAmount;
    }

    public long getEndIssueTime() {
        return endIssueTime;
    }

    public void setEndIssueTime(long endIssueTime) {
        this.endIssueTime = endIssueTime;
    }

    public boolean isIssueAmountStatus() {
        return issueAmountStatus;
    }

    public void setIssueAmountStatus(boolean issueAmountStatus) {
        this.issueAmountStatus = issueAmountStatus;
    }

    public int getUserTotalAmount() {
        return userTotalAmount;
    }

    public void setUserTotalAmount(int userTotalAmount) {
        this.userTotalAmount = userTotalAmount;
    }

    public String getWidgetUrl() {
        return widgetUrl;
    }

    public String getWidgetDownUrl() {
        return widgetDownUrl;
    }

    public String getDialogFirstUrl() {
        return dialogFirstUrl;
    }

    public String getDialogEarnedUrl() {
        return dialogEarnedUrl;
    }

    public String getDialogFinalUrl() {
        return dialogFinalUrl;
    }

    public String getBtnCloseUrl() {
        return btnCloseUrl;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setWidgetUrl(String widgetUrl) {
        this.widgetUrl = widgetUrl;
    }

    public void setWidgetDownUrl(String widgetDownUrl) {
        this.widgetDownUrl = widgetDownUrl;
    }

    public void setDialogFirstUrl(String dialogFirstUrl) {
        this.dialogFirstUrl = dialogFirstUrl;
    }

    public void setDialogEarnedUrl(String dialogEarnedUrl) {
        this.dialogEarnedUrl = dialogEarnedUrl;
    }

    public void setDialogFinalUrl(String dialogFinalUrl) {
        this.dialogFinalUrl = dialogFinalUrl;
    }

    public void setBtnCloseUrl(String btnCloseUrl) {
        this.btnCloseUrl = btnCloseUrl;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

}
