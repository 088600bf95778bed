/*
 * Checks the signed-in account's real-name status on a background thread and reacts to the answer.
 * startCheck sends the account openid and token, the device id and IMEI parameters. It parses the
 * response's "data" object into a RealNameStatus with fastjson and keeps it, so getBizId can
 * return its bizId. Status 1 shows a toast whose last-shown time is kept in the MMKV store under
 * LAST_REMIND_TIME, and status 2 can open a force or weak modify dialog through the presenter.
 * statusClear resets that time so the next status-1 answer toasts again.
 */
package com.vivo.hybrid.game.runtime.realname;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.common.data.CryptoException;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.realname.shieldapp.ShieldAppRealNameManager;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.game.utils.net.AutoRetryDataLoader;
import com.vivo.hybrid.game.utils.net.CommonParamManager;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：实名制检测类,主要对已认证和纠错异常进行处理
 */
public class RealNameStatusCheck {

    private final Context mContext;
    private final RealNamePresenter mRealNamePresenter;
    /**
     * MMKV key holding the time in milliseconds when the authenticated toast was last shown; a
     * missing key reads back as -1.
     */
    private final static String LAST_REMIND_TIME = "RealNameStatusLastRemindTime";
    private final MMKV mStateMMKV;
    /**
     * Written only by the load callback in startCheck, so it stays null and getBizId returns null
     * until a load returns non-null data.
     */
    private RealNameStatus mRealNameStatus;

    public RealNameStatusCheck(Context context, MMKV stateMMKV, RealNamePresenter presenter) {
        mContext = context;
        mStateMMKV = stateMMKV;
        mRealNamePresenter = presenter;
    }

    public String getBizId() {
        return mRealNameStatus != null ? mRealNameStatus.getBizId() : null;
    }

    /**
     * 开始启动实名检测
     */
    public void startCheck() {
        // The request is built and sent through ExecutorThread rather than on the caller's thread;
        // the callbacks below then store the status and trigger UI.
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                LogUtils.logInfo("RealName_DD", "startCheck：https://gamecenter.example/api/gamecenter/queryRealName");
                NetDataLoader autoRetryDataLoader = new AutoRetryDataLoader<>(
                        mContext, 0);
                Map<String, String> verifyParams = new HashMap<>();
                verifyParams.put("openid", GameAccountManager.getOpenId(mContext));
                verifyParams.put("token",
                        GameAccountManager.getVivoToken(mContext));
                verifyParams.put("emmcid", DeviceInfo.getDeviceId());
                // CommonParamManager adds its IMEI entries to the same map before the request is
                // sent.
                CommonParamManager.appendImei(mContext, verifyParams);
                autoRetryDataLoader.fetchAsync("https://gamecenter.example/api/gamecenter/queryRealName", verifyParams,
                        new JsonResultParser<RealNameStatus>() {
                            @Override
                            public RealNameStatus parseData(String result)
                                    throws CryptoException, JSONException {
                                return super.parseData(result);
                            }

                            @Override
                            public RealNameStatus parse(JSONObject input)
                                    throws JSONException {
                                // With org.json a missing or non-object "data" makes getJSONObject
                                // throw JSONException, which leaves parse through its throws
                                // clause.
                                JSONObject data = input.getJSONObject("data");
                                if (data == null) {
                                    return null;
                                }

                                // Serialises the org.json object back to text and maps it onto
                                // RealNameStatus with fastjson.
                                return JSON.parseObject(data.toString(), RealNameStatus.class);
                            }
                        }, new DataLoader2.LoadCallback<RealNameStatus>() {
                            @Override
                            public void onSuccess(LoadResult<RealNameStatus> result) {
                                // A null result or null data returns early, leaving any earlier
                                // mRealNameStatus in place and showing nothing.
                                if(result == null) {
                                    return;
                                }

                                RealNameStatus realNameStatus = result.getData();
                                if(realNameStatus == null) {
                                    return;
                                }

                                mRealNameStatus = realNameStatus;
                                // Only status 1 and 2 are acted on; any other value is stored in
                                // mRealNameStatus with no UI.
                                if (realNameStatus.getAuthenticationStatus() == 1) {
                                    //已认证需要进行轻提示
                                    statusRemind(realNameStatus.getRealNameDesc());
                                } else if (realNameStatus.getAuthenticationStatus()
                                        == 2) {
                                    //纠错异常需要进行强制弹框
                                    if (ShieldAppRealNameManager.getInstance().isShieldApp()) {
                                        // For status 2 no dialog appears while isShieldApp()
                                        // returns true.
                                        return;
                                    }

                                    // The "realnameClear" config defaults to true, so a missing
                                    // entry still lets the dialog show.
                                    if(!GameConfig.getInstance().getBoolean(
                                            "realnameClear", true)) {
                                        return;
                                    }

                                    // forceClean 1 opens the force dialog, 2 the weak one, and any
                                    // other value opens nothing.
                                    if (realNameStatus.getForceClean() == 1) {
                                        showForceModifyDialog();
                                    } else if (realNameStatus.getForceClean()
                                            == 2) {
                                        showWeekModifyDialog();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(LoadResult<RealNameStatus> result) {
                                // Failure only logs the code and message; mRealNameStatus and the
                                // remind time are not touched.
                                LogUtils.logWtf("RealName_DD",
                                        "startCheck onFailure resultCode：" + result.getCode()
                                                + ", url:" + result.getMessage());
                            }
                        }, 1);
            }
        });
    }

    /**
     * 已认证处理逻辑，进行轻提示，提示频率通过校管配置
     */
    private void statusRemind(String msg) {
        // An empty or null description shows no toast and leaves the stored time unchanged.
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        // Interval in days between toasts, read from "realnameAuthRemind" with a default of 1.
        int remindDay = GameConfig.getInstance().getInt(
                "realnameAuthRemind", 1);
        long currentTime = System.currentTimeMillis();
        long lastTipTime = mStateMMKV.decodeLong(LAST_REMIND_TIME, -1L);
        // With remindDay 1 the window is 86,400,000 ms: a toast at time T suppresses a status-1
        // answer at T+3h but not one at T+25h. A stored time of 0 or below skips the check. The
        // 24L makes the product long.
        if (lastTipTime > 0 && currentTime - lastTipTime < remindDay * 24L * 60 * 60 * 1000) {
            //未到轻提示阀值
            return;
        }

        //更新提示频次
        mStateMMKV.encode(LAST_REMIND_TIME, currentTime);
        ToastUtils.makeToast(mContext, msg, 2000)
                .show();
    }

    /**
     * 重置提示频次时间戳
     */
    public void statusClear() {
        // Storing -1 makes the lastTipTime > 0 test in statusRemind fail, so the next call shows
        // the toast whatever remindDay is.
        mStateMMKV.encode(LAST_REMIND_TIME, -1);
    }

    /**
     * 强制修改弹框
     */
    private void showForceModifyDialog() {
        // With no presenter neither dialog is shown.
        if (mRealNamePresenter != null) {
            mRealNamePresenter.showForceModifyDialog();
        }
    }

    /**
     * 弱修改弹框
     */
    private void showWeekModifyDialog() {
        if (mRealNamePresenter != null) {
            mRealNamePresenter.showWeakModifyDialog();
        }
    }
}
