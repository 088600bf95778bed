/*
 * Binds a real name and an optional bizId to the logged-in account with one POST. It then updates
 * the RealNamePresenter's dialogs from the answer and reports the outcome as event 00480|068. A
 * successful bind shows any welfare text, starts ad privilege loading, shows the confirm dialog
 * and resets RealNameManager's values. A rejected bind or a request error either updates the
 * bind-verify view or switches to the force register dialog. With no presenter, the toasts and
 * reports still run but every dialog step is skipped.
 */
package com.vivo.hybrid.game.runtime.realname;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.feature.ad.adcontrol.privilege.GameAdPrivilegeManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.net.HttpClientFactory;
import com.vivo.hybrid.game.net.SimpleRequestCallback;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.game.utils.net.CommonParamManager;

import java.util.HashMap;
import java.util.Map;

/**
 * enterprise realname
 */
public class RealNameBizHelper {
    /**
     * Supplies the account token, the open ID, strings and toasts.
     */
    private final Context mContext;
    private final RealNamePresenter mRealNamePresenter;

    public RealNameBizHelper(Context context, RealNamePresenter realNamePresenter) {
        this.mContext = context;
        this.mRealNamePresenter = realNamePresenter;
    }

    /**
     * 绑定企业的实名认证信息
     * @param userId
     * @param bizId
     */
    public void bindRealNameInfo(String userId, String bizId) {
        // The userId argument is sent under the realName key. The userId key carries the account
        // open ID, and timestamp is the current time in milliseconds.
        Map<String, String> params = new HashMap<>();
        params.put("token", GameAccountManager.getVivoToken(mContext));
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("userId", GameAccountManager.getOpenId(mContext));
        params.put("emmcid", DeviceInfo.getDeviceId());
        params.put("realName", userId);
        // A null or empty bizId leaves the key out of the request.
        if (!TextUtils.isEmpty(bizId)) {
            params.put("bizId", bizId);
        }
        CommonParamManager.appendImei(mContext, params);

        String bindAccountUrl = "https://quickgame.vendor.example/api/quickgame/account/deviceToAccountRealName";

        // 保存绑定的用户名称和bizId
        HttpClientFactory.create(mContext).setPost(true)
                .setParams(params).setUrl(bindAccountUrl).setResultClass(RealNameResult.class).
                setCallback(new SimpleRequestCallback<RealNameResult>() {
                      // A positive code with a non-empty msg shows the server text; anything else
                      // shows the generic load-failure string, e.g. code -1 with msg "timeout".
                      // Code 20002 also opens the password verification popup. Like code 0 and any
                      // other non-negative code except 70002, it then closes the bind dialog and
                      // shows the force register dialog.
                      @Override
                      public void onRequestError(int code, String msg) {
                          String errorMsg = mContext.getString(R.string.loading_info_fail);
                          if (code > 0 && !TextUtils.isEmpty(msg)) {
                              errorMsg = msg;
                          }
                          ToastUtils.makeToast(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                          reportBindRealNameResult(false, code);
                          switch (code) {
                              case 20002:
                                  GameAccountManager.toVerifyPasswordInfoByPop(GameRuntime.getInstance().getActivity(), false, 0);
                                  break;
                          }

                          if (mRealNamePresenter == null) {
                              return;
                          }

                          // Negative codes and 70002 keep the bind-verify dialog open and only
                          // change its view state; the two cases differ in the second flag.
                          if (code < 0) {
                              mRealNamePresenter.modifyBindVerifyViewState(false, false);
                          } else if (code == 70002) {
                              mRealNamePresenter.modifyBindVerifyViewState(false, true);
                          } else {
                              mRealNamePresenter.dismissBindVerifyDialog();
                              mRealNamePresenter.showForceRegisterDialog(null);
                          }
                      }

                      // Success means authenticationStatus 1. The masked name and ID card come
                      // from RealNameManager's cached info, read before resetValueWhenBindVerify
                      // runs, and fall back to empty strings when nothing is cached. A rejected
                      // bind reports is_success 1 with error_type -101. Request errors instead
                      // report 0 with the request code.
                      @Override
                      public void onRequestFinish(RealNameResult realNameResult) {
                          if (realNameResult.isAuthSuccess()) {
                              if ((realNameResult.getWelfareStatus() == 1) && !TextUtils.isEmpty(realNameResult.getWelfareDec())) {
                                  ToastUtils.makeToast(mContext, realNameResult.getWelfareDec(), Toast.LENGTH_SHORT).show();
                              }

                              Activity activity = GameRuntime.getInstance().getOriginActivity();
                              if (activity != null) {
                                  GameAdPrivilegeManager.getInstance().initAdPrivilegeAsync(activity);
                              }

                              boolean isAdult = realNameResult.isAdult();
                              RealNameInfo realNameInfo = RealNameManager.getInstance().getRealNameInfo();
                              if (mRealNamePresenter != null) {
                                  String realName = realNameInfo == null ? "" : realNameInfo.getVerifyMaskedRealName();
                                  String P_00480_068_realNameidCard = realNameInfo == null ? "" : realNameInfo.getMaskedIdCard();
                                  mRealNamePresenter.dismissBindVerifyDialog();
                                  mRealNamePresenter.showRealnameRegisterConfirmDialog(isAdult, realName, false, P_00480_068_realNameidCard, false);
                              }
                              RealNameManager.getInstance().resetValueWhenBindVerify(isAdult);

                              reportBindRealNameResult(true, 0);
                          } else {
                              if (mRealNamePresenter != null) {
                                  mRealNamePresenter.modifyBindVerifyViewState(false, false);
                              }
                              ToastUtils.makeToast(mContext, mContext.getString(R.string.real_name_author_failed), Toast.LENGTH_SHORT).show();
                              reportBindRealNameResult(true, -101);

                          }
                      }
                  }
                ).request();
    }

    /**
     * Sends is_success as "1" or "0" and error_type as a decimal string; e.g. (false, 70002) gives
     * "0" and "70002".
     */
    private void reportBindRealNameResult(boolean isSuccess, int errorType) {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("is_success", isSuccess ? "1" : "0");
        maps.put("error_type", String.valueOf(errorType));
        GameReportHelper.reportSingleWithBasic("00480|068", maps, false);
    }
}
