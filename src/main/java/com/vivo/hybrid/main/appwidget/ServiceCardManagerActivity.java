/*
 * Shows the cards stored for one widget size in a grid and lets the user reorder them. onCreate
 * picks the size from the launching action (type 1 or 2) and finishes on a missing intent or
 * unknown action. Each onResume rebuilds the card list from AtomicCardStore, appends a placeholder
 * card and installs a new CardGridAdapter. Pressing back in edit mode saves the new order by
 * touching card times and broadcasts it. The first focused visit may show a long-press guide
 * anchored on the first grid cell.
 */
package com.vivo.hybrid.main.appwidget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.vivo.hybrid.R;
import com.vivo.hybrid.addcard.LongClickGuideDialog;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.DensityControlUtils;
import com.vivo.hybrid.common.util.DensityUtils;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.activity.NightModeBaseActivity;
import com.vivo.hybrid.main.appwidget.ipc.AtomicWidgetManagerService;
import com.vivo.hybrid.main.storage.AtomicCardStore;
import com.vivo.hybrid.main.view.CardGridAdapter;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.brivirel.common.utils.FrescoInitializer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCardManagerActivity extends NightModeBaseActivity {
    private GridView gridView;
    /**
     * Copy-on-write list handed to CardGridAdapter; it is cleared and refilled on every resume,
     * always ending with the placeholder card.
     */
    private CopyOnWriteArrayList<JSONObject> cards = new CopyOnWriteArrayList<>();
    private AtomicWidgetManagerService.CardInfoListener widgetService;
    private CardGridAdapter cardAdapter;
    /**
     * 1 for the 2*2 widget, 2 for the 4*2; set from the intent action and passed to the store
     * query, adapter, guide dialog and broadcasts.
     */
    private int widgetType = 1;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Density is applied once the window exists, using the current resource configuration.
        DensityControlUtils.applyDensity(this, getResources().getConfiguration());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 返回按钮
        setNavigationButton("", 3859, this::onBackClick);
        setMenuItem("", R.drawable.setting_service_card, this::onSettingsClick);

        // The settings menu item gets an accessibility description and a fixed 20 by 22 dp size
        // before the content view is set.
        View item = getMenuItemView();
        item.setContentDescription(getResources().getString(R.string.service_center_settings));
        ViewGroup.LayoutParams lm1 = item.getLayoutParams();
        lm1.width = DensityUtils.dp2px(this, 20.0f);
        lm1.height = DensityUtils.dp2px(this, 22.0f);
        item.setLayoutParams(lm1);
        setContentView(R.layout.service_card_manager_activity);

        // On Android Q and later, a night uiMode swaps in the night variant of the settings icon;
        // older versions keep the default icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int currentNightMode = getApplicationContext().getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK;
            if (Configuration.UI_MODE_NIGHT_YES == currentNightMode) {
                setMenuItemIcon(R.drawable.setting_service_night);
            }
        }

        // Fresco is initialized with the application context here, before onResume builds the grid
        // adapter.
        FrescoInitializer.initialize(getApplicationContext());
        Intent intent = getIntent();
        // A missing intent or an unrecognized action finishes the activity from onCreate, so
        // Android skips onResume and the grid is never built for it.
        if (intent == null) {
            Logger.debug("ServiceCardManagerActivity", " intent is null ");
            this.finish();
        } else {
            String action = intent.getAction();
            // The action decides the size: the 22 action sets type 1 and the 42 action sets type
            // 2, each with its own title and accessibility description.
            if ("com.vivo.hybrid.ATOMIC_WIDGET_MANAGER_22".equals(action)) {
                setTitle(R.string.card_manager_activity_title_22);
                widgetType = 1;
                getTitleView().setContentDescription(getResources().getString(R.string.card_manager_activity_title_22));
            } else if ("com.vivo.hybrid.ATOMIC_WIDGET_MANAGER_42".equals(action)) {
                setTitle(R.string.card_manager_activity_title_42);
                widgetType = 2;
                getTitleView().setContentDescription(getResources().getString(R.string.card_manager_activity_title_42));
            } else {
                Logger.warn("ServiceCardManagerActivity", " unknown action : " + action);
                this.finish();
            }
        }
    }

    /**
     * Routes the toolbar back button through onBackPressed, so it leaves edit mode before it
     * closes the screen.
     */
    private void onBackClick(View view) {
        this.onBackPressed();
    }
    /**
     * Opens the settings screen within this package and reports the click.
     */
    private void onSettingsClick(View view) {
        Intent intent = new Intent(this, ServiceCardSettingsActivity.class);
        intent.setPackage("com.vivo.hybrid");
        startActivity(intent);
        reportEvent("068|001|01|022");
    }

    @Override
    protected void onDestroy() {
        AtomicWidgetManagerService.removeListener(widgetService);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first keeps resumes from piling up duplicate cards and extra placeholders; the
        // next two calls refill the list and replace the adapter.
        cards.clear();
        attachBlurScrollListener();
        initView();
        reportEvent("067|001|02|022");
    }

    /**
     * Fills cards from AtomicCardStore for widgetType, tags each card with a widget_key and
     * appends the trailing placeholder; null entries in the array are skipped.
     */
    public void attachBlurScrollListener() {
        JSONArray cardsInfo = AtomicCardStore.queryCpCards(this, widgetType);
        Logger.debug("ServiceCardManagerActivity", "cardsInfo :" + cardsInfo);
        if (cardsInfo != null && cardsInfo.length()>0) {
            for (int i = 0; i < cardsInfo.length(); i++) {
                JSONObject cardItem = cardsInfo.optJSONObject(i);
                if (cardItem != null) {
                    StringBuilder keyBuilder = new StringBuilder();
                    // The key joins rpkName, rpkCardPath and cardSize with underscores; e.g. name
                    // "a", path "/p" and size 1 give "a_/p_1". Missing fields become empty strings
                    // or 0.
                    keyBuilder.append(cardItem.optString("rpkName"))
                            .append("_").append(cardItem.optString("rpkCardPath"))
                            .append("_").append(cardItem.optInt("cardSize"));
                    String cardkey = keyBuilder.toString();
                    try {
                        cardItem.put("widget_key", cardkey);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Logger.debug("ServiceCardManagerActivity", "cardInfo :" + cardItem);
                    cards.add(cardItem);
                }
            }
        }
        // The placeholder with cardName "default" is added even when the query returns null or an
        // empty array, so the list always has at least one entry, and onBackPressed relies on it
        // being last.
        try {
            JSONObject cardItem = new JSONObject();
            cardItem.put("cardName", "default");
            cards.add(cardItem);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        Logger.debug("ServiceCardManagerActivity", "initView :" + cards);
        gridView = (GridView) findViewById(R.id.drag_grid_view);
        // Type 1 uses 2 columns, or 3 on a foldable that is not at an extreme aspect ratio; any
        // other type uses a single column.
        if (widgetType == 1) {
            // 折叠屏判断
            if (SystemPropertiesUtils.isFoldable()) {
                if (SystemPropertiesUtils.isExtremeAspectRatio(this.getBaseContext())) {
                    gridView.setNumColumns(2);
                } else {
                    gridView.setNumColumns(3);
                }
            } else {
                gridView.setNumColumns(2);
            }
        } else {
            gridView.setNumColumns(1);
        }
        // A new adapter is built on every resume over the same cards list.
        cardAdapter = new CardGridAdapter(this, cards, widgetType);
        gridView.setAdapter(cardAdapter);
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            return;
        }

        // Runs only while the first-time flag is set and the grid holds a real card besides the
        // placeholder (count above 1). The flag is reset only after the dialog shows, so a visit
        // with no cards keeps it for a later visit.
        if (AppPrefs.getLauncherFlag(this, "first_time_go_manager")) {
            if (gridView.getCount() > 1) {
                int[] location = new int[2];
                gridView.getChildAt(0);
                ViewGroup itemView = (ViewGroup) gridView.getChildAt(0);
                itemView.getLocationOnScreen(location);
                Rect rect = new Rect();
                itemView.getLocalVisibleRect(rect);
                // The guide is anchored at the vertical middle of the first cell; e.g. a cell at
                // screen y 400 with a visible height of 200 gives 400 + 100 = 500.
                LongClickGuideDialog dialog = new LongClickGuideDialog(this, widgetType,
                        (int) (location[1] + rect.height() * 0.5));
                dialog.show();
                AppPrefs.resetLauncherFlag(this, "first_time_go_manager");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back only leaves edit mode and saves the order; a second back finishes the
        // activity.
        if (cardAdapter.isEditMode()) {
            cardAdapter.setEditMode(false);
            CopyOnWriteArrayList<JSONObject> list = cardAdapter.getCards();
            JSONArray reOrder = new JSONArray();

            // 最后一项为默认占位卡片，不参与排序
            for (int i = 0; i < list.size()-1; i++) {
                // Example: 3 real cards plus the placeholder give size 4, so indices 0 to 2 go
                // into reOrder.
                JSONObject cardItem = list.get(i);
                reOrder.put(cardItem);
            }

            Logger.debug("ServiceCardManagerActivity", "reOrder :" + reOrder);
            // The order is written to the store first, then sent with the widget type as a JSON
            // string in a broadcast.
            reorderCards(reOrder);
            sendReorderBroadcast(reOrder);
        } else {
            this.finish();
        }
    }

    private void sendReorderBroadcast(JSONArray newOrder) {
        Intent intent = new Intent();
        intent.setAction("android.appwidget.action.ACTION_REORDER_CARD");
        intent.putExtra("type", widgetType);
        intent.putExtra("newOrder", newOrder.toString());
        sendBroadcast(intent);
    }
    private void reorderCards(JSONArray data) {
        Logger.debug("ServiceCardManagerActivity", "start reOrder :" + data);
        if (data != null && data.length()>0) {
            // Walks the list from last to first, touching each card's time, so the first card in
            // the new order gets the latest touch time.
            for (int i = data.length() -1 ; i >= 0 ; i--) {
                JSONObject cardInfo = data.optJSONObject(i);
                Logger.debug("ServiceCardManagerActivity", " reOrder card :" + cardInfo);
                AtomicCardStore.touchCardTime(this, cardInfo.optString("rpkPackage"),
                        cardInfo.optString("rpkCardPath"), widgetType);
            }
        }
        // The stored cards are queried again only to log the order after touching.
        JSONArray carts = AtomicCardStore.queryCpCards(this, widgetType);
        Logger.debug("ServiceCardManagerActivity", "end reOrder :" + carts);
    }

    /**
     * Every event carries the same fixed source package and source type parameters.
     */
    private void reportEvent(String event) {
        HashMap<String, String> params = new HashMap<>();
        params.put("source_pkg", "com.evmerel.launcher2");
        params.put("source_type", "atomic_widget");
        StatisticsReporter.reportTrace(this, 1,
                event, params, true);
    }
}
