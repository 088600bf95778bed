/*
 * Builds a modal dialog where a game's user picks message templates to subscribe to and can also
 * add a shortcut. Construction inflates the layout, wires both buttons and fills the views. The
 * template list comes either from a single built-in sample (two-argument constructor) or from an
 * asynchronous template check, whose result creates the adapter later. The positive button is
 * captured only in show(), so the adapter's selection callback can toggle it only after the dialog
 * is shown. Confirming reads the app id and key from the package cache before handing the
 * subscription to the proxy. Failures go back through the request's callback with numeric codes.
 */
package com.vivo.hybrid.game.feature.subscribe;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.button.VButton;
import com.torviria.widget.dialog.VAlertDialog;
import com.torviria.widget.dialog.VDialog;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;
import com.vivo.hybrid.game.runtime.hapjs.cache.Cache;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.hapjs.runtime.HapEngine;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.platform.utils.ShortcutUtils;
import com.vivo.hybrid.game.view.os.GameOsCheckBox;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.msgcenter.NotificationInfoUtils;
import com.vivo.hybrid.msgcenter.VMCSProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameSubscribeDialog extends AbstractGameOsBuilder {
    private static String TAG = "GameSubscribeDialog";
    private Activity mActivity;
    private ImageView mIcon;
    private TextView mTitle;
    private RecyclerView mSubscribeList;
    private String mPkgName;
    private JSONObject mParam;
    /**
     * Null when the dialog is built with the two-argument constructor.
     */
    private GameSubscribeRequest mRequest;
    private GameOsCheckBox mShortcutCheck;
    private GameSubscribeAdapter mSubscribeAdapter;
    private TextView mShortcutContent;
    private ViewGroup mShortcutLayout;
    /**
     * Filled in by show() and null before that, which is why the selection callbacks check it
     * before using it.
     */
    private VButton mPositiveButton;
    /**
     * Set by the asynchronous template check and null in test mode, so click reports then leave
     * out info_array.
     */
    private GameCheckTemplateBean mTemplateBean;

    /**
     * Used for a real subscription: initBuilder(false) starts the asynchronous template check with
     * param.
     */
    public GameSubscribeDialog(Activity activity, String pkgName, GameSubscribeRequest request, JSONObject param) {
        super(activity);
        this.mPkgName = pkgName;
        this.mRequest = request;
        this.mParam = param;
        this.mActivity = activity;
        initBuilder(false);
    }

    /**
     * Test-mode constructor: mRequest and mParam stay null, and the list shows one fixed sample
     * template with id 0000.
     */
    public GameSubscribeDialog(Activity activity, String pkgName) {
        super(activity);
        this.mPkgName = pkgName;
        this.mActivity = activity;
        initBuilder(true);
    }

    /**
     * The view must be inflated and set before initView runs, because initView looks up its
     * children in mView.
     */
    private void initBuilder(boolean isTest) {
        mView = LayoutInflater.from(getContext()).inflate(R.layout.game_subscribe_dialog, null);
        setView(mView);
        setPositiveButton(R.string.game_subscribe_btn_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goSubscribe();
            }
        });
        setNegativeButton(R.string.exception_btn_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closing reports button 0 and ends the request with code 1060.
                reportDialogClick(0);
                mRequest.callback(1060, "user close subscribe dialog");
            }
        });
        initView(isTest);
    }

    /**
     * Runs when confirm is pressed. It validates the cached app credentials first and the template
     * selection second, and only then calls the proxy.
     */
    private void goSubscribe() {
        List<String> templateIds = null;
        if (null != mSubscribeAdapter) {
            templateIds = mSubscribeAdapter.getSelectIds();
        }

        // Both stay empty unless the package has a cache entry with app info. If either is empty,
        // the method stops with code 1004 before the selection is looked at.
        String appId = "";
        String appKey = "";
        CacheStorage instance = CacheStorage.getInstance(mActivity);
        Cache aCache = instance.getCache(mPkgName);
        if (instance.hasCache(mPkgName) && aCache != null && aCache.getAppInfo() != null) {
            appId = aCache.getAppInfo().getAppId();
            appKey = aCache.getAppInfo().getAppKey();
        }
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            Logger.log(TAG, "appId or appKey is empty");
            mRequest.callback(1004, "appId or appKey is empty");
            return;
        }
        // No selected template gives code 1001. This includes the case where the async check has
        // not yet produced an adapter, since templateIds is then null.
        if (null == templateIds || templateIds.size() < 1) {
            Logger.log(TAG, "templateIds is empty");
            mRequest.callback(1001, "templateIds is empty");
        } else {
            // Passes true and "1" to the proxy. The outcome arrives only through the callback
            // below.
            VMCSProxy.getInstance(getContext()).subscribeOrUnsubscribe(getContext(), mPkgName, mRequest, true, "1",
                    new VMCSProxy.SubscribeCallback() {
                        @Override
                        public void onSuccess() {
                            // The last argument is true when the request came from H5 or from an
                            // app, and false otherwise.
                            GameSubscribeHelper.subscribe(mActivity, mParam, mRequest, mPkgName,
                                    (mRequest.isFromH5() || mRequest.isFromApp()) ? true : false);
                        }

                        @Override
                        public void onCpParamsFail(int callbackId, String errorMsg) {
                            // The proxy's message is replaced by a fixed hint, whose wording
                            // depends on whether the request came from H5.
                            String errorr = mRequest.isFromH5() ? "rpkId or rpkKey error, please check again."
                                    : "appId or appKey error, please check again.";
                            mRequest.callback(callbackId, errorr);
                        }

                        @Override
                        public void onSystemFail(int callbackId, String errorMsg) {
                            mRequest.callback(callbackId, errorMsg);
                        }
                    });
            // Reported as soon as the request is sent, not after its result arrives.
            reportDialogClick(1);
        }
    }

    /**
     * btnId follows the callers: 0 is close, 1 is confirm, 2 is a tap on a list item. desk_status
     * records the shortcut checkbox at the moment of the click.
     */
    private void reportDialogClick(int btnId) {
        Map<String, String> params = new HashMap();
        params.put("package", mPkgName);
        Source source = GameRuntime.getInstance().getStartSource();
        if (source != null) {
            params.put("source_pkg", source.getPackageName());
            params.put("source_type", source.getType());
        }

        params.put("desk_status", mShortcutCheck.isChecked() ? "1" : "0");
        params.put("btn_name", String.valueOf(btnId));
        // info_array is added only after the asynchronous check has stored a bean with a template
        // list.
        if (null != mTemplateBean && null != mTemplateBean.templates) {
            params.put("info_array", getInfoStr(mTemplateBean.templates));
        }

        GameReportHelper.reportSingle(mActivity, "00618|068", params, false);
    }

    /**
     * Serializes each item's templateId and name. For example, items (a, x) and (b, y) give
     * [{"templateId":"a","name":"x"},{"templateId":"b","name":"y"}]. An item whose put throws is
     * logged and left out of the array.
     */
    private String getInfoStr(List<GameCheckTemplateBean.GameTemplateItem> items) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < items.size(); i++) {
            GameCheckTemplateBean.GameTemplateItem item = items.get(i);
            JSONObject object = new JSONObject();
            try {
                object.put("templateId", item.templateId);
                object.put("name", item.name);
                array.put(object);
            } catch (Exception e) {
                Logger.error(TAG, "getInfoStr is error");
            }
        }
        return array.toString();
    }

    /**
     * Looks up every child view that initData, the listeners and the reports use, so it has to run
     * before initData.
     */
    private void initView(boolean isTest) {
        mIcon = (ImageView)mView.findViewById(R.id.game_subscribe_title_icon);
        mTitle = (TextView)mView.findViewById(R.id.font_75s_title);
        mSubscribeList = (RecyclerView)mView.findViewById(R.id.game_subscribe_list);
        mShortcutCheck = (GameOsCheckBox)mView.findViewById(R.id.game_subscribe_checkbox);
        mShortcutContent = (TextView) mView.findViewById(R.id.game_subscribe_shortcut_content);
        mShortcutLayout = (ViewGroup) mView.findViewById(R.id.game_subscribe_shortcut_layout);
        initData(isTest);
    }

    private void initData(boolean isTest) {
        NotificationInfoUtils.saveAppIcon(mActivity, mPkgName, null);
        AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
        if (appInfo != null) {
            if (!TextUtils.isEmpty(appInfo.getIcon())) {
                // The icon path from the app info is resolved to a URI through the package's
                // resource manager.
                mIcon.setImageURI(HapEngine.getInstance(mPkgName).getResourceManager().getResource(appInfo.getIcon()));
            }

            if (!TextUtils.isEmpty(appInfo.getName())) {
                mTitle.setText(appInfo.getName());
            }
        }
        mSubscribeList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // The shortcut row is hidden when a shortcut already exists. Its text is filled with the
        // app name only when the row is visible.
        boolean isInstalled = ShortcutUtils.hasShortcutInstalled(getContext(), mPkgName);
        mShortcutLayout.setVisibility(isInstalled ? View.GONE : View.VISIBLE);
        if (!isInstalled && appInfo != null && !TextUtils.isEmpty(appInfo.getName())) {
            mShortcutContent.setText(String.format(mActivity.getString(R.string.game_subscribe_shortcut), appInfo.getName()));
        }
        mShortcutCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Installation is checked again at toggle time, so a shortcut added while the
                // dialog was open is not installed twice. Unchecking the box does nothing.
                boolean isInstalled = ShortcutUtils.hasShortcutInstalled(getContext(), mPkgName);
                if (isChecked && !isInstalled) {
                    Source source = new Source();
                    source.putExtra("scene", "dialog");
                    source.putExtra("original", System.getProperty("runtime.source"));
                    ShortcutUtils.installShortcut(getContext(), mPkgName, source);

                }
            }
        });
        // Test mode builds the adapter at once from the sample item. The real path waits for the
        // template check.
        if (isTest) {
            List<GameCheckTemplateBean.GameTemplateItem> templates = new ArrayList<>();
            GameCheckTemplateBean.GameTemplateItem testTemplate = new GameCheckTemplateBean.GameTemplateItem();
            testTemplate.name = "我是测试数据";
            testTemplate.templateId = "0000";
            templates.add(testTemplate);
            mSubscribeAdapter = new GameSubscribeAdapter(templates, new GameSubscribeAdapter.ISubscribeCheckCallBack() {
                @Override
                public void onCheckChange() {
                    List<String> templateIds = mSubscribeAdapter.getSelectIds();
                    // Confirm stays enabled only while at least one template is selected.
                    if (null != templateIds && templateIds.size() > 0) {
                        if (mPositiveButton != null) {
                            mPositiveButton.setEnabled(true);
                        }
                    } else {
                        if (mPositiveButton != null) {
                            mPositiveButton.setEnabled(false);
                        }
                    }
                }
            }, mPkgName);
            mSubscribeAdapter.setItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportDialogClick(2);
                }
            });
            mSubscribeList.setAdapter(mSubscribeAdapter);
        } else {
            // The adapter is created only when the check delivers a non-null bean. With a null
            // bean the list stays empty and no request callback is sent.
            GameSubscribeHelper.checkTemplateIdsAsync(mRequest, getContext(),
                    mParam, new CheckTemplateCallback() {
                        @Override
                        public void onChecked(GameCheckTemplateBean templateBean, boolean allValid,
                                              List<String> invalidIds) {
                            mTemplateBean = templateBean;
                            if (templateBean != null) {
                                try {
                                    // Same selection and item-click wiring as the test branch,
                                    // built from the checked templates.
                                    mSubscribeAdapter = new GameSubscribeAdapter(templateBean.templates, new GameSubscribeAdapter.ISubscribeCheckCallBack()
                                    {
                                        @Override
                                        public void onCheckChange() {
                                            List<String> templateIds = mSubscribeAdapter.getSelectIds();
                                            if (null != templateIds && templateIds.size() > 0) {
                                                if (mPositiveButton != null) {
                                                    mPositiveButton.setEnabled(true);
                                                }
                                            } else {
                                                if (mPositiveButton != null) {
                                                    mPositiveButton.setEnabled(false);
                                                }
                                            }
                                        }
                                    }, mPkgName);
                                    mSubscribeAdapter.setItemClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            reportDialogClick(2);
                                        }
                                    });
                                    mSubscribeList.setAdapter(mSubscribeAdapter);
                                } catch (Exception e) {
                                    Logger.error(TAG, "checkTemplateIdsAsync is Exception");
                                    // Any exception while building the adapter ends the request
                                    // with code 1008.
                                    mRequest.callback(1008, "checkTemplateId fail, datas is Exception");
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public VAlertDialog show() {
        // The positive button exists only once the dialog is shown, so it is captured here rather
        // than in initBuilder.
        VAlertDialog dialog = super.show();
        if (dialog != null) {
            mPositiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        }
        // Touches outside the dialog do not cancel it.
        dialog.setCanceledOnTouchOutside(false);
        Map<String, String> params = new HashMap();
        params.put("package", mPkgName);
        Source source = GameRuntime.getInstance().getStartSource();
        if (source != null) {
            params.put("source_pkg", source.getPackageName());
            params.put("source_type", source.getType());
        }
        // Reports a display event on each show, using the same package and start-source fields as
        // the click report.
        GameReportHelper.reportSingle(mActivity, "00617|068", params, false);
        return dialog;
    }

    /**
     * Receives the template check result: the bean, whether all ids were valid, and which ids were
     * not.
     */
    interface CheckTemplateCallback {
        void onChecked(GameCheckTemplateBean datas, boolean hasValid, List<String> invalidIds);
    }
}
