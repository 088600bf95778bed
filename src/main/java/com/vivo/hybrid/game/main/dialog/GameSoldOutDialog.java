/*
 * Shows a dialog for a game that has been taken down, offering up to four related games to switch
 * to. In the uninstall variant it also shows a checkbox that, when ticked at confirm, removes the
 * game's shortcut, favorite entry and data. initView finds the views, and bindContent fills the
 * title, text and related items according to showUninstallOption and then wires the confirm
 * button. The confirmClicked flag is shared by the confirm handler and the dismiss listener, so
 * the confirm listener does not fire twice when the confirm button itself dismisses the dialog.
 * show sends an exposure report, and the confirm button and each related-game tap send a click
 * report.
 */
package com.vivo.hybrid.game.main.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.vivo.hybrid.common.data.CryptoException;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.os.dialog.AbstractGameOsDialog;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.model.GameSoldOutBean;
import com.vivo.hybrid.game.runtime.platform.utils.ShortcutUtils;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.game.utils.net.SecurityKeyDataLoader;
import com.vivo.hybrid.game.view.os.GameOsButton;
import com.vivo.hybrid.game.view.os.GameOsCheckBox;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSoldOutDialog extends AbstractGameOsDialog {

    private GameSoldOutBean soldOutBean;
    // uninstall shortcut
    private boolean showUninstallOption;
    private String shortcutName;
    // report info
    private boolean fromRecommendEntry;
    /**
     * Assigned in initView; isCheckboxChecked and the click reports read it, so they need initView
     * to have run.
     */
    private GameOsCheckBox checkBox;
    /**
     * Set when the confirm button has already called onConfirmListener, so the dismiss listener
     * skips the call; it is reset after each dismissal.
     */
    private boolean confirmClicked;

    /**
     * uninstallShortcut selects the uninstall variant, and fromRecommendEntry only changes the
     * expo_source value in the reports.
     */
    public GameSoldOutDialog(Activity activity, String pkgName, String shortcutName, GameSoldOutBean soldOutBean,
                             boolean uninstallShortcut, boolean fromRecommendEntry) {
        super(activity, pkgName);
        this.soldOutBean = soldOutBean;
        this.showUninstallOption = uninstallShortcut;
        this.fromRecommendEntry = fromRecommendEntry;
        this.shortcutName = shortcutName;
    }

    @Override
    protected void onInflate() {
        if (mIsLand) {
            mView = getLayoutInflater().inflate(R.layout.game_sold_out_dialog_land, null);
        } else {
            mView = getLayoutInflater().inflate(R.layout.game_sold_out_dialog, null);
        }
    }

    @Override
    protected void initView() {
        // All binding is skipped when no layout was inflated.
        if (mView != null) {
            TextView title = mView.findViewById(R.id.font_75s_title);
            TextView desc = mView.findViewById(R.id.tv_sold_out_content);
            GameOsButton confirmBtn = mView.findViewById(R.id.tv_sold_out_confirm);
            View item1 = mView.findViewById(R.id.game_icon1);
            View item2 = mView.findViewById(R.id.game_icon2);
            View item3 = mView.findViewById(R.id.game_icon3);
            View item4 = mView.findViewById(R.id.game_icon4);
            checkBox = mView.findViewById(R.id.game_sold_out_checkbox);
            LinearLayout checkBoxLayout = mView.findViewById(R.id.ll_sold_out_checkbox);

            bindContent(title, desc, confirmBtn, item1, item2, item3, item4, checkBox, checkBoxLayout);
        }
    }

    private void bindContent(TextView title, TextView desc, GameOsButton confirmBtn,
                             View item1, View item2,
                             View item3, View item4,
                             GameOsCheckBox checkBox, LinearLayout checkBoxLayout) {

        // Each slot pairs a filled flag with one of the four item views; bindRelateItem sets the
        // flag to true, and hideEmptyItems hides the slots whose flag is still false.
        ArrayList<Pair<Boolean, View>> itemList = new ArrayList<>();
        itemList.add(new Pair<Boolean, View>(false, item1));
        itemList.add(new Pair<Boolean, View>(false, item2));
        itemList.add(new Pair<Boolean, View>(false, item3));
        itemList.add(new Pair<Boolean, View>(false, item4));

        // The uninstall variant switches the title and body to the second string pair and shows
        // the checkbox row.
        title.setText(getContext().getResources().getString(
                showUninstallOption ? R.string.game_sold_out_title2 : R.string.game_sold_out_title1
        ));
        desc.setText(getContext().getResources().getString(
                showUninstallOption ? R.string.game_sold_out_content2 : R.string.game_sold_out_content1
        ));

        checkBoxLayout.setVisibility(showUninstallOption ? View.VISIBLE : View.GONE);

        // With at least one related game, each game is bound to its slot; with none, the whole
        // related row and its tips text are hidden. For example, two games fill slots 0 and 1, and
        // slots 2 and 3 are hidden.
        if (soldOutBean != null
            && soldOutBean.relateGameList != null && soldOutBean.relateGameList.size() > 0) {
            final ArrayList<GameSoldOutBean.GameRelateItemBean> list = soldOutBean.relateGameList;
            for (int pos = 0; pos < list.size(); pos++) {
                GameSoldOutBean.GameRelateItemBean item = list.get(pos);
                bindRelateItem(pos, item, itemList);
            }
            hideEmptyItems(itemList);
        } else {
            hideRelateSection(item1);
        }

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleanup runs only when the checkbox is ticked and the uninstall variant is
                // shown: the shortcut is uninstalled, then favorite removal and data clearing are
                // started, and their results are not waited for.
                if (checkBox.isChecked() && showUninstallOption) {
                    ShortcutUtils.uninstallShortcut(mActivity, mPkgName, shortcutName);
                    // remove from favorites
                    removeFromFavorites();
                    // clear data
                    clearGameData();
                }

                // confirmClicked is set before the listener is called, so the dismiss listener
                // triggered by dismiss below does not call it again.
                if (onConfirmListener != null) {
                    confirmClicked = true;
                    onConfirmListener.onClick(confirmBtn);
                }
                // false marks the confirm button, so click_position is reported as "0".
                reportClick(false);
                dismiss();
            }
        });

        // Any dismissal, including back or an outside touch, invokes the confirm listener once.
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!confirmClicked && onConfirmListener != null) {
                    onConfirmListener.onClick(confirmBtn);
                }
                // Reset so that a later show and dismissal start fresh.
                confirmClicked = false;
            }
        });
    }

    private void hideRelateSection(View item1) {
        // Only a LinearLayout parent of the first item is hidden; with any other parent type the
        // items stay visible, while the tips text is hidden either way.
        ViewParent parent = item1.getParent();
        if (parent instanceof LinearLayout) {
            LinearLayout layout = (LinearLayout) parent;
            layout.setVisibility(View.GONE);
        }
        mView.findViewById(R.id.tv_game_recommend_tips).setVisibility(View.GONE);
    }

    private void clearGameData() {
        // Sends a gameClearData request for this package through Hybrid.execute with type 2 and
        // notRestart true; the callback ignores the result code.
        final Request request = new Request("gameClearData");
        request.addParam("packageName", mPkgName);
        request.addParam("type", 2);
        request.addParam("notRestart", true);
        Hybrid.execute(mActivity, request, new Hybrid.Callback() {
            @Override
            public void callback(int code, String message) {
            }
        });
    }

    private void bindRelateItem(int i, final GameSoldOutBean.GameRelateItemBean item, ArrayList<Pair<Boolean, View>> itemList) {
        // Games beyond the fourth have no slot and are skipped, so at most four are shown.
        if (itemList.size() > i) {
            View itemView = itemList.get(i).second;
            SimpleDraweeView appIcon = itemView.findViewById(R.id.image_app_icon);
            TextView title = itemView.findViewById(R.id.text_app_name);
            TextView desc = itemView.findViewById(R.id.text_app_desc);
            // An empty icon, name or count field leaves the layout's default content in place.
            if (appIcon != null && !TextUtils.isEmpty(item.icon)) {
                appIcon.setImageURI(item.icon);
            }
            if (!TextUtils.isEmpty(item.gameName)) {
                title.setText(item.gameName);
                FontSizeUtils.limitFontSize(getContext(), title, 5);
            }

            if (!TextUtils.isEmpty(item.playCountDesc)) {
                // A fixed suffix string is appended to the count text before it is displayed.
                String playCountDesc = item.playCountDesc.concat(
                        getContext().getResources().getString(R.string.game_sold_out_countdesc));
                desc.setText(playCountDesc);
                FontSizeUtils.limitFontSize(getContext(), desc, 5);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap switches to the related game with the sold_out_dialog type and reports
                    // click true; the dialog itself is not dismissed here.
                    GameStartHelper.fastChangeGameWithType(mActivity, item.pkgName, "sold_out_dialog");
                    reportClick(true);
                }
            });

            // Marks the slot as filled so that hideEmptyItems keeps it visible.
            itemList.set(i, new Pair<>(true, itemView));
        }
    }

    private void hideEmptyItems(ArrayList<Pair<Boolean, View>> itemList) {
        for (int i = 0; i < itemList.size(); i++) {
            final Pair<Boolean, View> pair = itemList.get(i);
            if (!pair.first) {
                pair.second.setVisibility(View.GONE);
            }
        }
    }

    public void removeFromFavorites() {
        // Posts the account's open id, token and this package name to the favorites delete
        // endpoint with retries; the parser reads the integer code field, or returns -1 for a null
        // object, and both callbacks ignore the outcome.
        SecurityKeyDataLoader<Integer> dataLoader = new SecurityKeyDataLoader<>(mActivity);
        Map<String, String> params = new HashMap<>();
        params.put("userId", GameAccountManager.getOpenId(mActivity));
        params.put("vivotoken", GameAccountManager.getVivoToken(mActivity));
        params.put("pkgName", mPkgName);
        String url = "https://quickgame.provider.example/api/quickgame/favorite/deleteGame";
        dataLoader.loadWithRetry(url, params, new JsonResultParser<Integer>() {
            @Override
            public Integer parse(JSONObject json) throws JSONException {
                return parseJson(json);
            }

            @Override
            public Integer parseData(String data) throws CryptoException, JSONException {
                return parseString(data);
            }

            public Integer parseString(String data) throws JSONException {
                final JSONObject jsonObj = new JSONObject(data);
                return parseJson(jsonObj);
            }

            public Integer parseJson(JSONObject jsonObj) throws JSONException {
                return jsonObj != null ? jsonObj.getInt("code") : -1;
            }

        }, new DataLoader2.LoadCallback<Integer>() {
            @Override
            public void onSuccess(LoadResult<Integer> result) {
            }

            @Override
            public void onFailure(LoadResult<Integer> result) {
            }
        }, 1);
    }

    /**
     * Requires initView to have run, because checkBox is assigned there.
     */
    public boolean isCheckboxChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void show() {
        // An exposure report is sent on every call to show.
        super.show();
        reportExposure();
    }

    /**
     * source_pkg and source_type fall back to empty strings when no start source is set.
     */
    private void reportExposure() {
        Source source = GameRuntime.getInstance().getStartSource();
        Map<String, String> params = new HashMap<>();
        // 弹窗来源：0-快应用首页入口，1-快应用详情页运行时的游戏，
        params.put("expo_source", fromRecommendEntry ? "0" : "1");
        // 弹窗对应游戏包名
        params.put("package", mPkgName);
        // 弹窗类型：0-游戏里引导弹窗，1-下架卸载弹窗
        params.put("pop_type", showUninstallOption ? "1" : "0");
        // 上报当前游戏对应的空间首页渠道或者用户跳转来源
        params.put("source_pkg", source != null ? source.getPackageName() : "");
        // 上报渠道或者用户跳转来源渠道
        params.put("source_type", source != null ? source.getType() : "");
        GameReportHelper.reportSingle(mActivity, "00606|068", params, false);

    }

    /**
     * click is true for a related-game tap and false for the confirm button; status records the
     * checkbox state at the moment of the click.
     */
    private void reportClick(boolean click) {
        Source source = GameRuntime.getInstance().getStartSource();
        Map<String, String> params = new HashMap<>();
        // 点击区域：0-余留关闭按钮， 1-相关推荐小游戏
        params.put("click_position", click ? "1" : "0");
        // 弹窗来源：0-快应用首页入口，1-快应用详情页运行时的游戏，
        params.put("expo_source", fromRecommendEntry ? "0" : "1");
        // 弹窗对应游戏包名
        params.put("package", mPkgName);
        // 弹窗类型：0-游戏里引导弹窗，1-下架卸载弹窗
        params.put("pop_type", showUninstallOption ? "1" : "0");
        // 上报当前游戏对应的空间首页渠道或者用户跳转来源
        params.put("source_pkg", source != null ? source.getPackageName() : "");
        // 上报渠道或者用户跳转来源渠道
        params.put("source_type", source != null ? source.getType() : "");
        // 多选框状态：0=未勾选 1=勾选
        params.put("status", checkBox.isChecked() ? "1" : "0");
        GameReportHelper.reportSingle(mActivity, "00607|068", params, false);
    }
}
