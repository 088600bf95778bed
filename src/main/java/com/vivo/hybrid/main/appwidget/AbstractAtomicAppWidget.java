/*
 * Renders the service center home-screen widgets and reacts to their lifecycle. On update, if the
 * platform reports atomic widget support, it pushes a layout whose root view receives the widget
 * id and a JSON of stored cards, then may fetch recommended cards and check card status. Otherwise
 * it pushes a fallback layout whose click targets open service center pages. Subclasses supply the
 * widget type and layouts, and the delete and disable callbacks use the type to count the
 * AtomicAppWidget22 and AtomicAppWidget42 instances that remain.
 */
package com.vivo.hybrid.main.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.vivo.hybrid.R;
import com.vivo.hybrid.addcard.AtomicAppWidgetHelper;
import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.hybrid.common.data.SecurityKeyManager;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.logging.Logger;
import com.vivo.hybrid.main.storage.AtomicCardStore;
import com.vivo.hybrid.privately.bridge.AtomicAppWidgetHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract WidgetProvider for the atomic card widgets.
 */

abstract class AbstractAtomicAppWidget extends AppWidgetProvider {

    private static final String TAG = "AbstractAtomicAppWidget";

    /**
     * A JSONException reaches the caller, and onUpdate catches it per widget. The view is pushed
     * before any network work, so the widget shows its stored cards even when the later calls are
     * skipped.
     */
    void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) throws JSONException {
        if (isAtomicSupported(context)) {
            final RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(true));
            JSONObject addCards = getAddCardInfo(context);
            // RemoteViews calls these methods by name on the root view, in the order they were
            // added. The root view class must therefore expose setWidgetId(int) and
            // initView(String), and it has its id before initView receives the cards JSON.
            views.setInt(R.id.root_view, "setWidgetId", widgetId);
            views.setString(R.id.root_view, "initView", addCards.toString());
            //调用updateAppWidget更新widget
            appWidgetManager.updateAppWidget(widgetId, views);
            // When isInternetAllowed returns true, the method returns here: the widget is already
            // drawn, but no recommendations are fetched and no status check runs.
            if (NetDataLoader.isInternetAllowed(context)) {
                Logger.debug(TAG, "forbiddenNetConnnect skip  checkCardStatus");
                return;
            }
            // Recommendations are fetched only when hybrid cards are enabled; the status check
            // below runs either way.
            if (AppPrefs.isEnableHybridCard(context)) {
                AtomicAppWidgetHelper.fetchRecommendCards(context, getWidgetType());
            }

            AtomicAppWidgetHelper.checkCardStatus(context, getWidgetType());

        } else {
            Logger.debug(TAG, "not support atomic widget ,show default view ");
            //创建自己的layout布局，并动态添加RemoteViews以及View的点击事件
            final RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(false));
            // Type 1 has a single target covering the whole root; other types get a left part plus
            // four positions.
            if (getWidgetType() == 1) {
                views.setOnClickPendingIntent(R.id.root_view, buildPendingIntent(context, 0, null));
            } else {
                views.setOnClickPendingIntent(R.id.left_part, buildPendingIntent(context, 0, null));
                // The tab id passed is empty, so buildPendingIntent takes its home branch here
                // too, and each position gets the same intent as the left part.
                views.setOnClickPendingIntent(R.id.position_1, buildPendingIntent(context, R.string.service_center_selected_title, ""));
                views.setOnClickPendingIntent(R.id.position_2, buildPendingIntent(context, R.string.service_center_game_title, ""));
                views.setOnClickPendingIntent(R.id.position_3, buildPendingIntent(context, R.string.service_center_life_title, ""));
                views.setOnClickPendingIntent(R.id.position_4, buildPendingIntent(context, R.string.service_center_video_title, ""));
            }
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    /**
     * Uses the card list URI only when tabTitle is positive and tabId is non-empty. Otherwise it
     * uses the home URI, tagged service_center_desktop22 for type 1 and service_center_desktop42
     * for any other type. For example, type 1 with tabTitle 0 gives a URI ending in
     * type:service_center_desktop22}.
     */
    private PendingIntent buildPendingIntent(Context context, int tabTitle, String tabId) {
        Intent intent = new Intent();
        intent.setPackage("com.vivo.hybrid");
        intent.setClassName("com.vivo.hybrid", "com.vivo.hybrid.main.DispatcherActivity");

        if (tabTitle > 0 && !TextUtils.isEmpty(tabId)) {
            String tabName = context.getResources().getString(tabTitle);
            String atomicUriString = "hap://app/com.vivo.service.center" + String.format(
                            "/cardlist?categoryName=%s&categoryId=%s&backUri=%s&__SRC__={packageName:com.vivo.hybrid,type:%s}",
                            tabName,
                            tabId,
                            "/index",
                            "service_center_desktop42");
            Uri atomicUri = Uri.parse(atomicUriString);
            intent.setData(atomicUri);
        } else {
            String hapUriString = String.format(
                    "hap://app/com.vivo.service.center/home?__SRC__={packageName:com.vivo.hybrid,type:%s}",
                    "service_center_desktop42");
            if (1 == getWidgetType()) {
                hapUriString = String.format(
                        "hap://app/com.vivo.service.center/home?__SRC__={packageName:com.vivo.hybrid,type:%s}",
                        "service_center_desktop22");
            }
            Uri hapUri = Uri.parse(hapUriString);
            intent.setData(hapUri);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_MODE", 4);
        intent.putExtras(bundle);
        // An activity started from a widget click, outside an activity context, needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 is shared, and intent equality ignores extras, so only the data URI keeps
        // different click intents apart. Equal intents yield the same PendingIntent.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Before any widget is drawn, resets the launcher pid preference, marks atomic cards enabled
     * and initializes the security key manager. Each widget id is updated in its own try block, so
     * one failure is logged and the remaining ids are still updated.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        AppPrefs.setLauncherPid(context, "");
        AppPrefs.setEnableAtomicCard(context, true);
        SecurityKeyManager.init(context.getApplicationContext(), true);
        for (int widgetId : appWidgetIds) {
            try {
                updateWidget(context, appWidgetManager, widgetId);
            } catch (Exception e) {
                Logger.error(TAG, "onUpdate error :" + e);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        Logger.debug(TAG, "onEnabled :" + getWidgetType());
    }

    /**
     * This callback fires when the last instance of this provider is removed, but the other
     * provider may still have instances. The disabled broadcast is therefore sent only when
     * neither the 22 nor the 42 widget remains.
     */
    @Override
    public void onDisabled(Context context) {
        Logger.debug(TAG, "onDisabled :" + getWidgetType());
        if (context != null) {
            if (!AtomicAppWidgetHandler.hasAppWidget(context, "com.vivo.hybrid.main.appwidget.AtomicAppWidget22")
                    && !AtomicAppWidgetHandler.hasAppWidget(context, "com.vivo.hybrid.main.appwidget.AtomicAppWidget42")) {
                Intent intent = new Intent();
                intent.setAction("android.appwidget.action.ACTION_ATOMIC_CARD_DISABLED");
                context.sendBroadcast(intent);
            }
        }

    }

    /**
     * Counts the instances still left for this type's provider. When none remain, the stored cards
     * for the type are deleted and ACTION_DELETE_ALL_CARD is broadcast with the type. Types other
     * than 1 and 2 do nothing here.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Logger.debug(TAG, "onDeleted :" + getWidgetType());

        if (getWidgetType() == 1) {
            int restCount = AtomicAppWidgetHandler.getAppWidgetCount(context, "com.vivo.hybrid.main.appwidget.AtomicAppWidget22");
            Logger.info(TAG, "rest count for 22 widget :" + restCount);
            if (restCount <= 0) {
                AtomicCardStore.deleteCpCards(context, getWidgetType());
                Intent intent = new Intent();
                intent.setAction("android.appwidget.action.ACTION_DELETE_ALL_CARD");
                intent.putExtra("type", getWidgetType());
                context.sendBroadcast(intent);
            }
        } else if (getWidgetType() == 2) {
            int restCount = AtomicAppWidgetHandler.getAppWidgetCount(context, "com.vivo.hybrid.main.appwidget.AtomicAppWidget42");
            Logger.info(TAG, "rest count for 42 widget :" + restCount);
            if (restCount <= 0) {
                AtomicCardStore.deleteCpCards(context, getWidgetType());
                Intent intent = new Intent();
                intent.setAction("android.appwidget.action.ACTION_DELETE_ALL_CARD");
                intent.putExtra("type", getWidgetType());
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * Only the exact string support counts; null or any other answer selects the fallback layout.
     */
    private boolean isAtomicSupported(final Context context) {
        final String widgetSupport = AtomicAppWidgetHandler.checkAtomicWidgetSupport(context);
        return "support".equals(widgetSupport);
    }

    abstract int getWidgetType();

    /**
     * Called with true for the atomic layout and with false for the fallback layout.
     */
    abstract int getLayoutId(boolean supported);

    /**
     * Builds the JSON for the root view's initView: widget_type, plus entries copied from two
     * card-store queries. The second query, with false, runs only when hybrid cards are enabled
     * and adds its hybrid entry. On a JSONException the partly filled object is returned.
     */
    JSONObject getAddCardInfo(Context context) {
        Logger.debug(TAG, "getAddCardInfo start");
        JSONObject retObj = new JSONObject();
        try {
            retObj.put("widget_type", getWidgetType());
            JSONObject addedCards = AtomicCardStore.queryAddedCards(context, getWidgetType(), true);

            Logger.debug(TAG, "getAddCardInfo addedCards : " + addedCards);
            if (addedCards.has("")) {
                retObj.put("", addedCards.get(""));
            }

            if (AppPrefs.isEnableHybridCard(context)) {
                addedCards = AtomicCardStore.queryAddedCards(context, getWidgetType(), false);
                Logger.debug(TAG, "getAddCardInfo addedCards : " + addedCards);
                if (addedCards.has("hybrid")) {
                    retObj.put("hybrid", addedCards.get("hybrid"));
                }
            }

        } catch (JSONException e) {
            Logger.error(TAG, "getAddCardInfo error :" + e);
        }
        Logger.debug(TAG, "getAddCardInfo :" + retObj);
        return retObj;
    }

}
