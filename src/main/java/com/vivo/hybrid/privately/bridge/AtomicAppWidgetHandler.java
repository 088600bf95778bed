/*
 * Static bridge handlers serve hybrid-app requests about home-screen card widgets: showing
 * add/favorite dialogs, adding a widget through the launcher, installing a card package, and
 * answering support, presence, favorite and used-card queries backed by AtomicCardStore. Adding a
 * card runs addCardToAtomicWidget, then an optional CardClient install, then addCardToWidget,
 * which registers a per-card temporary receiver before asking the launcher to add the widget or
 * broadcasting the card to an existing one. The receiver reacts to the result broadcast that
 * sendAddCardResult emits on the matching action, records or deletes the card, shows UI on the
 * main thread, and unregisters itself. Three static fields are shared across these paths:
 * tempReceivers, cardLimitReached and cardDialog. UI work is always posted to
 * PlatformExecutors.ui(), and delayed work runs on PlatformExecutors.io().
 */
package com.vivo.hybrid.privately.bridge;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.FtBuild;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.vivo.hybrid.addcard.AddCardDialog;
import com.vivo.hybrid.addcard.AddMsgCenterWidgetDialog;
import com.vivo.hybrid.addcard.AddWarmTipsDialog;
import com.vivo.hybrid.addcard.SlideGuideDialog;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.common.view.HybridSnackbar;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.storage.AtomicCardStore;

import java.util.concurrent.ConcurrentHashMap;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.card.api.InstallListener;
import org.brivirel.card.sdk.CardClient;
import org.brivirel.common.b.PlatformExecutors;
import org.brivirel.features.vivo.adapter.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtomicAppWidgetHandler {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps a result key (bridge key + card path + card size) to its registered receiver. An
     * existing entry makes registerTempReceiver skip a second registration, and the receiver uses
     * it to find and unregister itself. It is concurrent because registration can happen on the
     * install callback thread while removal happens in onReceive.
     */
    private static ConcurrentHashMap<String, BroadcastReceiver> tempReceivers = new ConcurrentHashMap<>();
    /**
     * Set to true by the receiver on result code 12 and reset to false at the start of every
     * onReceive. The delayed insert in addCardToWidget reads it on the io executor to skip
     * recording a card, which is why it is volatile.
     */
    private static volatile boolean cardLimitReached = false;
    /**
     * Holds the most recently shown add-card dialog. It stays null until showAddCardDialog runs,
     * and its root view is the only anchor used for the card-limit snackbar.
     */
    private static AddCardDialog cardDialog;

    /**
     * Reads the activity on the calling thread but builds and shows the dialog inside a posted
     * Runnable, because dialogs must be created on the main thread. Unlike showFavoriteTip, this
     * path has no null check for the activity.
     */
    public static void showAddWidgetDialog(final ActionRequest request) {
        final Activity activity = request.hybridManager().getActivity();
        PlatformExecutors.ui().post(new Runnable() {
            @Override
            public void run() {
                AtomicAppWidgetHandler.showAddWidgetDialogNow(activity, request);
            }
        });
    }

    private static void showAddWidgetDialogNow(Activity activity, ActionRequest request) {
        AddMsgCenterWidgetDialog dialog = new AddMsgCenterWidgetDialog(activity, request);
        dialog.show();
    }

    public static void showFavoriteTip(final ActionRequest request) {
        final Activity activity = request.hybridManager().getActivity();
        // A null activity ends the call silently; no UI is shown and the request gets no callback
        // answer.
        if (activity == null) {
            return;
        }
        PlatformExecutors.ui().post(new Runnable() {
            @Override
            public void run() {
                showFavoriteToast(activity);
            }
        });
    }

    private static void showFavoriteToast(final Activity activity) {
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        final StringBuilder sb = new StringBuilder("hap://app/com.vivo.service.center");
        sb.append("/pages/my_collection?");
        sb.append("mineIndex=1");
        HybridSnackbar.make(activity, root, activity.getResources().getString(R.string.comb_card_favorite_success), activity.getResources().getString(R.string.go_to_check_favorite),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openMyCollection(sb, activity, view);
                    }
                }

        ).show();
    }

    /**
     * Sends an ACTION_VIEW intent for the built URI. Any failure, such as no activity handling the
     * scheme, is only logged, so the tap has no effect.
     */
    private static void openMyCollection(StringBuilder sb, Activity activity, View view) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(sb.toString()));
            activity.startActivity(intent);
        } catch (Exception e) {
            Logger.info("AtomicAppWidgetHandler", "can not startActivity" + e);
        }
    }

    /**
     * The launcher's meta-data flag decides between an explicit activity intent and a broadcast.
     * The desktop warm-tip check then runs after either path. Every exception, including one from
     * the launcher calls, is only logged, and the caller receives no result.
     */
    public static void addAtomicWidget(final Context context, int type, Dialog dialog) {
        try {
            final String className = getWidgetClassName(type);
            if (isLauncherMetaSupported(context)) {
                // use activity way
                addWidgetByActivity(context, className);
            } else {
                // use broadcast way
                addWidgetByBroadcast(context, className);
            }

            // If the OS is not supported and the desktop type is 1,
            // show the AddWarmTipsDialog
            checkAndShowDesktopDialog(context, dialog);
        } catch (Exception e) {
            Logger.error("AtomicAppWidgetHandler", "addAtomicWidget unknown error :" + e.getMessage());
        }
    }

    /**
     * Builds an explicit intent aimed at the launcher's add-widget activity. It carries the host
     * activity component plus the widget provider package and class name, and the launcher needs
     * both to place the widget.
     */
    private static void addWidgetByActivity(Context context, String className) {
        Logger.debug("AtomicAppWidgetHandler", "addWidget widget activity way");
        Intent intent = new Intent();
        intent.setAction("com.evmerel.launcher.addwidget");
        intent.setClassName("", "com.evmerel.launcher2.ui.widget.VivoAddWidgetActivity");
        intent.putExtra("packageName", "com.vivo.hybrid");
        intent.putExtra("className", "com.vivo.hybrid.main.DispatcherActivity");
        intent.putExtra("widgetPackageName", "com.vivo.hybrid");
        intent.putExtra("widgetClassName", className);
        context.startActivity(intent);
    }

    /**
     * Carries the same widget extras as the activity path but delivers them as a broadcast. The
     * host component named in these extras differs from the one used in addWidgetByActivity.
     */
    private static void addWidgetByBroadcast(Context context, String className) {
        Logger.debug("AtomicAppWidgetHandler", "addWidget widget broadcast way");
        Intent intent = new Intent("vivo.intent.action.WIDGET_ADD");
        intent.setPackage("");
        intent.putExtra("packageName", "com.vivo.browser");
        intent.putExtra("className", "com.vivo.browser.BrowserActivity");
        intent.putExtra("widgetPackageName", "com.vivo.hybrid");
        intent.putExtra("widgetClassName", className);
        context.sendBroadcast(intent);
    }

    private static void checkAndShowDesktopDialog(final Context context, final Dialog dialog) {
        // The system setting defaults to 0 when it is absent, so the tip can only appear when the
        // setting explicitly holds 1.
        int currentDesktopType = Settings.System.getInt(
                context.getContentResolver(), "current_desktop_type", 0);
        // The tip needs all three conditions: the OS check fails, the desktop type is 1, and the
        // AppPrefs warm-tip flag is still set. Posting keeps the dialog on the main thread,
        // because addAtomicWidget may be called from any thread.
        if (!isOsSupported() && currentDesktopType == 1) {
            if (!AppPrefs.isAddWidgetWarmTips(context.getApplicationContext())) {
                return;
            }

            PlatformExecutors.ui().post(new Runnable() {
                @Override
                public void run() {
                    showDesktopDialog(context, dialog);
                }
            });
        }
    }

    /**
     * Shows the warm-tip dialog first and then dismisses the caller's dialog. A null caller dialog
     * is allowed, and then only the tip appears.
     */
    private static void showDesktopDialog(final Context context, Dialog dialog) {
        AddWarmTipsDialog atomicWarmTipDialog = new AddWarmTipsDialog(context);
        atomicWarmTipDialog.show();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The card values come from the object nested two levels deep under "params" in the raw JSON.
     * A JSON parse failure answers code 1004. On success no answer is sent here; the request
     * itself is handed to the dialog.
     */
    public static void showAddDialog(final ActionRequest request) {
        final Activity activity = request.hybridManager().getActivity();
        try {
            JSONObject originPrams = new JSONObject(request.rawParams());
            Logger.error("AtomicAppWidgetHandler", "showAddDialog params: " + originPrams);
            JSONObject params = originPrams.optJSONObject("params").optJSONObject("params");
            final String appName = params.optString("");
            final String cardUrl = params.optString("serviceKey");
            PlatformExecutors.ui().post(new Runnable() {
                @Override
                public void run() {
                    showAddCardDialog(activity, request, appName, cardUrl);
                }
            });
        } catch (JSONException e) {
            request.callback().answer(
                    new ActionResponse(1004, " unknown error :" + e));
        }
    }

    /**
     * Stores the dialog in the static cardDialog so that a later card-limit result can anchor its
     * snackbar there. The cast fails with ClassCastException if the request is not a Request2.
     */
    private static void showAddCardDialog(final Activity activity,
                                          final ActionRequest request, final String key, final String url) {
        cardDialog = new AddCardDialog(activity, (org.brivirel.bridge.Request2) request, key, url);
        cardDialog.show();
    }

    /**
     * The card size maps to the widget class, and only sizes 1 and 2 continue. If AtomicCardStore
     * reports this key, path, size and version as already installed, the install step is skipped.
     * Otherwise CardClient installs the package under the id key + ":" + path; for example, key
     * "k" and path "c" give "k:c".
     */
    public static void addCardToAtomicWidget(final Activity activity, final JSONObject object, final String key) {
        try {
            final String name = object.optString("rpkCardPath");
            final int versionCode = object.optInt("versionCode");
            final int type = object.optInt("cardSize");
            String className = getWidgetClassName(type);
            if (className.equals("other")) {
                Logger.warn("AtomicAppWidgetHandler", "addCardToAtomicWidget type error :" + type);
                return;
            }
            if (AtomicCardStore.isCardInstalled(activity, key, name, type, versionCode)) {
                addCardToWidget(activity, object, key, name, type);
                return;
            }
            final String cardUrl = object.optString("cardUrl");
            CardClient.initWithDefaults(activity, "", 999);
            CardClient.getInstance().install(key + ":" + name, cardUrl, versionCode, new InstallListener() {
                @Override
                public void onInstallResult(String data, int code) {
                    // Result code 0 continues straight into addCardToWidget on whatever thread
                    // delivers the callback. Any other code is logged, and a failure toast is
                    // posted to the main thread.
                    if (code == 0) {
                        addCardToWidget(activity, object, key, name, type);
                    } else {
                        Logger.warn("AtomicAppWidgetHandler", "install fail code :" + code + " , data : " + data);
                        PlatformExecutors.ui().post(new Runnable() {
                            @Override
                            public void run() {
                                showAddFailToast(activity);
                            }
                        });
                    }
                }

                private void showAddFailToast(Activity activity) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.add_fail), Toast.LENGTH_LONG).show();

                }
            });

        } catch (Exception e) {
            Logger.error("AtomicAppWidgetHandler", "addWidget ex : " + e);
        }
    }

    /**
     * Builds the receiver key as key + name + type; for example, "k", "c" and 1 give "kc1". The
     * receiver is registered before any request goes to the launcher, so a fast result broadcast
     * cannot arrive unheard. If no widget of this size exists yet, the card is recorded first and
     * the launcher is asked to add the widget. Otherwise the card JSON is broadcast to the
     * existing widget.
     */
    private static void addCardToWidget(final Activity activity, final JSONObject object, final String key, final String name, final int type) {
        try {
            final String className = getWidgetClassName(type);
            String tempKey = key + name + type;
            registerTempReceiver(activity, tempKey, type);
            if (!hasAppWidget(activity, className)) {
                AtomicCardStore.insertAddedCard(activity, object, key, type, true, "");
                addWidgetByActivity(activity, className);
            } else {
                if (object == null || TextUtils.isEmpty(object.toString())) {
                    Logger.error("AtomicAppWidgetHandler", "addWidget error : " + object);
                    return;
                }
                Logger.debug("AtomicAppWidgetHandler", "addWidget not first time ");
                Intent intent = new Intent();
                // The existing widget receives the card size and the full card JSON as a string.
                // The launcher's outcome comes back later through the temporary receiver, not
                // through this call.
                intent.setAction("android.appwidget.action.ACTION_ADD_CARD_TO_ATOMIC_WIDGET");
                intent.putExtra("type", type);
                intent.putExtra("cardInfo", object.toString());
                activity.sendBroadcast(intent);
                // on Android 13 and later, record the card after a delay unless the card limit was reached
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    PlatformExecutors.io().schedule(new Runnable() {
                        @Override
                        public void run() {
                            if (cardLimitReached) {
                                return;
                            }
                            AtomicCardStore.insertAddedCard(activity, object, key, type, true, "");
                        }
                    }, 500);
                }
                Logger.debug("AtomicAppWidgetHandler", "addWidget key : " + key + name + type);
            }
        } catch (Exception e) {
            Logger.error("AtomicAppWidgetHandler", "addWidget ex : " + e);
        }
    }

    /**
     * Registers at most one receiver per key; a repeated add of the same card reuses the receiver
     * already in the map. The filter action is the prefix plus the key, built the same way as in
     * sendAddCardResult.
     */
    private static void registerTempReceiver(final Context context, String key, final int type) {
        if (tempReceivers.containsKey(key)) {
            return;
        }
        final IntentFilter intentFilter = new IntentFilter();
        final String expectedAction = "" + key;
        intentFilter.addAction("android.appwidget.action.ADD_CARD_TO_WIDGET_" + key);
        BroadcastReceiver tempReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                // The flag is cleared on every delivery, before the action is checked. A new
                // result therefore always overrides an earlier limit signal.
                cardLimitReached = false;
                String action = intent.getAction();
                Logger.debug("AtomicAppWidgetHandler", "tempReceiver onReceive: " + action);
                // A broadcast whose action differs from expectedAction returns here without any
                // store change and without unregistering.
                if (!expectedAction.equals(action)) {
                    return;
                }
                // A missing "code" extra reads as -1, which falls into the generic failure branch.
                int resultCode = intent.getIntExtra("code", -1);
                String key = intent.getStringExtra("key");
                Logger.debug("AtomicAppWidgetHandler", "tempReceiver key:" + key + ", code : " + resultCode);
                String cardStr = intent.getStringExtra("successCardInfo");
                // On success with card info, the card is recorded from the returned JSON using its
                // cardSize. The slide guide is then shown only when the first_time_add_card
                // launcher flag is still set and previewImage is non-empty. Resetting the flag
                // afterwards limits the guide to one showing. A malformed JSON string skips both
                // the record and the guide.
                if (resultCode == 0) {
                    Logger.debug("AtomicAppWidgetHandler", "CREATE_CODE_SUCCESS cardStr :" + cardStr);
                    if (cardStr != null) {
                        try {
                            JSONObject cardJson = new JSONObject(cardStr);
                            Logger.debug("AtomicAppWidgetHandler", "CREATE_CODE_SUCCESS cardJson :" + cardJson);
                            int cardSize = cardJson.optInt("cardSize");
                            String appName = cardJson.optString("");
                            String serverKey = cardJson.optString("cardKey");
                            AtomicCardStore.insertAddedCard(receiverContext, cardJson, appName, cardSize, true, "");
                            final JSONObject tempObj = cardJson;
                            PlatformExecutors.ui().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!AppPrefs.getLauncherFlag(receiverContext, "first_time_add_card")) {
                                        return;
                                    }
                                    String previewImage = tempObj.optString("previewImage");
                                    if (TextUtils.isEmpty(previewImage)) {
                                        return;
                                    }
                                    SlideGuideDialog slideGuiderDialog = new SlideGuideDialog(receiverContext, previewImage, cardSize);
                                    slideGuiderDialog.show();
                                    AppPrefs.resetLauncherFlag(receiverContext, "first_time_add_card");
                                }
                            });
                        } catch (Exception e) {
                            // malformed card info is ignored
                        }

                    }
                } else {
                    // Code 11 shows the widget-exists toast. Code 12 sets cardLimitReached, so a
                    // pending delayed insert skips the card, and shows the limit snackbar with the
                    // cardSize extra, or -1 if it is absent. Any other nonzero code shows the
                    // generic add-fail toast.
                    if (resultCode == 11) {
                        PlatformExecutors.ui().post(new Runnable() {
                            @Override
                            public void run() {
                                showWidgetExistToast(receiverContext);
                            }
                        });
                    } else if (resultCode == 12) {
                        cardLimitReached = true;
                        int cardSize = intent.getIntExtra("cardSize", -1);
                        final int finalCardSize = cardSize;
                        PlatformExecutors.ui().post(new Runnable() {
                            @Override
                            public void run() {
                                showCardLimitDialog(receiverContext, finalCardSize);
                            }
                        });
                    } else {
                        PlatformExecutors.ui().post(new Runnable() {
                            @Override
                            public void run() {
                                showAddFailToast(receiverContext);
                            }
                        });
                    }
                    // On any failure carrying card info, the matching record (app name, card path,
                    // size) is deleted. This removes what addCardToWidget may already have
                    // inserted ahead of the result.
                    if (!TextUtils.isEmpty(cardStr)) {
                        try {
                            JSONObject cardJsonObj = new JSONObject(cardStr);
                            String appName = cardJsonObj.optString("");
                            String rpkCardPath = cardJsonObj.optString("rpkCardPath");
                            int cardSize = cardJsonObj.optInt("cardSize");
                            Logger.warn("AtomicAppWidgetHandler", "create fail ,delete from db :" + appName + ", path : " + rpkCardPath + ", type : " + cardSize);
                            AtomicCardStore.deleteCard(receiverContext, appName, rpkCardPath, cardSize);
                        } catch (Exception e) {
                            Logger.warn("AtomicAppWidgetHandler", "Handling failures error:" + e);
                        }
                    }
                }
                // Uses the "key" extra, which sendAddCardResult sets to the registration key, to
                // find the receiver to unregister. The map entry is removed only after
                // unregisterReceiver succeeds.
                if (tempReceivers.containsKey(key)) {
                    try {
                        Logger.debug("AtomicAppWidgetHandler", "remove tempReceiver :" + key);
                        receiverContext.unregisterReceiver(tempReceivers.get(key));
                        tempReceivers.remove(key);
                    } catch (Exception e) {
                        Logger.warn("AtomicAppWidgetHandler", "remove " + key + " tempReceiver error :" + e);
                    }
                }
            }

            private void showWidgetExistToast(Context context) {
                Toast.makeText(context, context.getResources().getString(R.string.widget_exist), Toast.LENGTH_LONG).show();
            }

            // Shows nothing unless an add-card dialog has been shown before and has a root view.
            // The snackbar action opens the card manager for the reported size.
            private void showCardLimitDialog(Context receiverContext, int type) {
                if (cardDialog != null && cardDialog.getRootView() != null) {
                    View root = cardDialog.getRootView();
                    HybridSnackbar.make(receiverContext, root, receiverContext.getResources().getString(R.string.card_limit),
                            receiverContext.getResources().getString(R.string.go_to_cards_manager), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openServiceCardManager(type, receiverContext, view);
                                }
                            }
                    ).show();
                }
            }

            // Size 1 selects the 2x2 manager action, and every other value, including -1, selects
            // the 4x2 one. FLAG_ACTIVITY_NEW_TASK is set because the receiver context need not be
            // an activity.
            private void openServiceCardManager(int type, Context context, View view) {
                try {
                    Intent intent = new Intent();
                    if (type == 1) {
                        intent.setAction("com.vivo.hybrid.ATOMIC_WIDGET_MANAGER_22");
                    } else {
                        intent.setAction("com.vivo.hybrid.ATOMIC_WIDGET_MANAGER_42");
                    }
                    intent.setClassName(context, "com.vivo.hybrid.main.appwidget.ServiceCardManagerActivity");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    Logger.info("AtomicAppWidgetHandler", "can not startActivity");
                }
            }


            private void showAddFailToast(Context context) {
                Toast.makeText(context, context.getResources().getString(R.string.add_fail), Toast.LENGTH_LONG).show();
            }


        };
        // From Android 13 a receiver must declare whether it is exported. Registering as not
        // exported limits delivery to broadcasts from this app and the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(tempReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(tempReceiver, intentFilter);
        }
        Logger.debug("AtomicAppWidgetHandler", "add mTempReceiver :" + key);
        tempReceivers.put(key, tempReceiver);
        // Only on Android 12 and lower, a result with code 1006 and no card info is sent to the
        // same action after 10 seconds. This gives the receiver a final result if the launcher
        // never replies.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S) {
            PlatformExecutors.io().schedule(new Runnable() {
                @Override
                public void run() {
                    sendAddCardResult(context, key, type, 1006, null);
                }
            }, 10000L);
        }
    }

    /**
     * Builds the same action string that registerTempReceiver filters on and restricts delivery to
     * this app's package. The non-exported receiver can therefore still receive it.
     * successCardInfo is added only when non-empty, so for null or "" the receiver reads null and
     * skips both record and delete.
     */
    public static void sendAddCardResult(Context context, String key, int type, int resultCode, String cardInfo) {
        Intent intent = new Intent();
        intent.setAction("android.appwidget.action.ADD_CARD_TO_WIDGET_" + key);
        intent.setPackage("com.vivo.hybrid");
        intent.putExtra("key", key);
        intent.putExtra("code", resultCode);
        intent.putExtra("cardSize", type);
        if (!TextUtils.isEmpty(cardInfo)) {
            intent.putExtra("successCardInfo", cardInfo);
        }
        context.sendBroadcast(intent);
    }

    /**
     * Sizes other than 1 and 2 answer code 1002. Otherwise the answer is true when the
     * AppWidgetManager reports at least one widget id for that class. Parse or lookup errors
     * answer code 1004.
     */
    public static void hasAtomicWidgetAdded(ActionRequest request) {
        try {
            Activity activity = request.hybridManager().getActivity();
            JSONObject object = new JSONObject(request.rawParams());
            Logger.error("AtomicAppWidgetHandler", "hasAtomicWidgetAdded params: " + object);
            int type = object.optInt("type");
            String className = getWidgetClassName(type);
            if ("other".equals(className)) {
                Logger.warn("AtomicAppWidgetHandler", "Atomic Widget type error :" + type);
                request.callback().answer(new ActionResponse(1002, "Atomic Widget type error :" + type));
                return;
            }
            boolean hasAdded = hasAppWidget(activity, className);
            request.callback().answer(new ActionResponse(hasAdded));
        } catch (Exception e) {
            request.callback().answer(new ActionResponse(1004, " hasAdded error : " + e.getMessage()));
            Logger.error("AtomicAppWidgetHandler", "getAddedCards ex : " + e);
        }

    }

    /**
     * Sends no callback answer on any path. Failures are only logged.
     */
    public static void removeCard(ActionRequest request) {
        try {
            Activity activity = request.hybridManager().getActivity();
            JSONObject object = new JSONObject(request.rawParams());
            String appName = object.optString("");
            int type = object.optInt("type");
            removeCardFromWidget(activity, appName, type);

        } catch (Exception e) {
            Logger.error("AtomicAppWidgetHandler", "removeCard ex : " + e);
        }
    }

    /**
     * The removal broadcast and the store deletion share one try block, so an exception from
     * sendBroadcast skips the store removal.
     */
    public static void removeCardFromWidget(Activity activity, String appName, int type) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.appwidget.action.ACTION_REMOVE_CARD_FROM_ATOMIC_WIDGET");
            intent.putExtra("type", type);
            intent.putExtra("", appName);
            activity.sendBroadcast(intent);
            AtomicCardStore.removeCard(activity, appName, type);
        } catch (Exception e) {
            Logger.error("AtomicAppWidgetHandler", "removeCard ex : " + e);
        }
    }

    /**
     * Answers with the store's favorite-card array as it is. No try block guards this call.
     */
    public static void getFavoriteCardsInfo(final ActionRequest request) {
        Activity activity = request.hybridManager().getActivity();
        JSONArray cardsInfo = AtomicCardStore.queryFavoriteCards(activity);
        request.callback().answer(new ActionResponse(cardsInfo));
        Logger.debug("AtomicAppWidgetHandler", "getFavoriteCardsInfo : " + cardsInfo);
    }

    /**
     * If "cardInfo" is missing, appName stays null and type stays 1, and the save is still
     * attempted. A parse error is only logged, so the request gets no answer in that case.
     */
    public static void favoriteCard(final ActionRequest request, boolean favorite) {
        final Activity activity = request.hybridManager().getActivity();
        try {
            JSONObject object = new JSONObject(request.rawParams());
            JSONObject cardInfo = object.optJSONObject("cardInfo");
            Logger.debug("AtomicAppWidgetHandler", "favoriteCard : " + object);
            String appName = null;
            int type = 1;
            if (cardInfo != null) {
                type = cardInfo.optInt("type");
                appName = cardInfo.optString("");
            }
            boolean saveResult = saveFavoriteCard(activity, cardInfo, appName, type, favorite);
            if (saveResult) {
                request.callback().answer(new ActionResponse("success"));
            } else {
                request.callback().answer(new ActionResponse(1104, "failed to favorite card"));
            }
        } catch (JSONException e) {
            Logger.error("AtomicAppWidgetHandler", "favoriteCard ex : " + e);
        }

    }

    /**
     * Success means the store returned a positive value. For example, 0 or -1 gives false, and
     * favoriteCard then answers code 1104.
     */
    public static boolean saveFavoriteCard(Context context, JSONObject cardInfo, String appName, int type, boolean favorite) {
        long result = AtomicCardStore.insertFavoriteCard(context, cardInfo, appName, type, favorite, "");
        Logger.debug("AtomicAppWidgetHandler", "favoriteCard result : " + result);
        return result > 0;
    }

    // checks whether the card is a favorite
    public static void isFavoriteCard(final ActionRequest request) {
        Activity activity = request.hybridManager().getActivity();
        try {
            JSONObject object = new JSONObject(request.rawParams());
            JSONObject cardInfo = object.optJSONObject("cardInfo");
            // A missing cardInfo object answers code 1105.
            if (cardInfo == null) {
                request.callback().answer(new ActionResponse(1105, "params error"));
                Logger.warn("AtomicAppWidgetHandler", "check isFavoriteCard params error ");
                return;
            }
            // The lookup uses the same three fields the receiver uses for deletion: app name, card
            // path and card size.
            String appName = cardInfo.optString("");
            String name = cardInfo.optString("rpkCardPath");
            int type = cardInfo.optInt("cardSize");
            boolean exist = AtomicCardStore.isFavoriteCard(activity, appName, name, type);
            request.callback().answer(new ActionResponse(exist));
        } catch (JSONException e) {
            Logger.error("AtomicAppWidgetHandler", "favoriteCard ex : " + e);
        }

    }

    /**
     * The answer is a JSON object holding the reason text under "data" and a boolean "support".
     * For example, on Android 8 it gives data "android version is lower than 28" and support
     * false.
     */
    public static void checkSupportAtomicWidget(final ActionRequest request) {
        Activity activity = request.hybridManager().getActivity();
        try {
            String support = checkAtomicWidgetSupport(activity);
            JSONObject suppotJson = new JSONObject();
            suppotJson.put("data", support);
            if ("support".equals(support)) {
                suppotJson.put("support", true);
            } else {
                suppotJson.put("support", false);
            }
            request.callback().answer(new ActionResponse(suppotJson));
        } catch (Exception e) {
            Logger.error("AtomicAppWidgetHandler", "check isSupportAtomicWidget error : " + e);
            request.callback().answer(new ActionResponse(1104, "unknown error : " + e.getMessage()));
        }

    }

    /**
     * Runs the checks in a fixed order and returns the text of the first one that fails. The
     * string "support" is returned only when every check passes, so callers compare against that
     * exact text.
     */
    public static String checkAtomicWidgetSupport(final Context activity) {
        // 安卓版本小于android 9.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Logger.warn("AtomicAppWidgetHandler", "android version is lower than 28");
            return "android version is lower than 28";
        }
        // 系统小于公测版
        if (!isOsSupported()) {
            Logger.warn("AtomicAppWidgetHandler", "OS below OriginOS2.0");
            return "OS below OriginOS2.0";
        }
        // Launcher2 版本小于110000061
        if (!isLauncherVersionSupported(activity)) {
            Logger.warn("AtomicAppWidgetHandler", "launcher not support custom view");
            return "launcher not support custom view";
        }
        // 远程没有打开开关
        if (!isAtomicCardEnabled(activity)) {
            Logger.warn("AtomicAppWidgetHandler", "remote control not support");
            return "remote control not support";
        }
        if (!AppPrefs.isEnableAtomicCard(activity)) {
            Logger.warn("AtomicAppWidgetHandler", "crash too many times");
            return "crash too many times";
        }

        // 折叠屏不支持
        if (SystemPropertiesUtils.isFoldable()) {
            Logger.warn("AtomicAppWidgetHandler", "Folding screen is not supported");
            return "Folding screen is not supported";
        }
        Logger.info("AtomicAppWidgetHandler", "support atomic card");
        return "support";
    }

    public static void getUsedCardsInfo(final ActionRequest request) {
        Activity activity = request.hybridManager().getActivity();
        JSONArray cardsInfo = AtomicCardStore.queryUsedCards(activity);
        request.callback().answer(new ActionResponse(cardsInfo));
        Logger.debug("AtomicAppWidgetHandler", "getUsedCardsInfo : " + cardsInfo);
    }


    /**
     * cardInfo is passed to the store even when it is null. The answer is "success" only when the
     * insert returns a positive value; otherwise it is code 1104.
     */
    public static void usedCard(final ActionRequest request, boolean used) {
        final Activity activity = request.hybridManager().getActivity();
        try {
            JSONObject object = new JSONObject(request.rawParams());
            JSONObject cardInfo = object.optJSONObject("cardInfo");
            Logger.debug("AtomicAppWidgetHandler", "usedCard : " + object);
            boolean recordResult = recordUsedCard(activity, cardInfo, used);
            if (recordResult) {
                request.callback().answer(new ActionResponse("success"));
            } else {
                request.callback().answer(new ActionResponse(1104, "failed to record card used info"));
            }
        } catch (JSONException e) {
            Logger.error("AtomicAppWidgetHandler", "usedCard ex : " + e);
        }
    }

    public static boolean recordUsedCard(Context context, JSONObject cardInfo, boolean used) {
        long result = AtomicCardStore.insertUseCard(context, cardInfo, used);
        Logger.debug("AtomicAppWidgetHandler", "usedCard result : " + result);
        return result > 0;
    }

    private static boolean isAtomicCardEnabled(Context context) {
        // 远程开关默认开启
        boolean enable = true;
        // A missing "atomicCard" object, a missing "enable" key, or any exception during the read
        // leaves the result true.
        try {
            JSONObject object = ConfigManager2.getInstance(context).getJSONObject("atomicCard");
            Logger.debug("AtomicAppWidgetHandler", "atomicCard config : " + object);
            if (object != null) {
                enable = object.optBoolean("enable", true);
            }
        } catch (Exception e) {
            Logger.error("AtomicAppWidgetHandler", "get atomicCard from config error : " + e);
        }
        Logger.error("AtomicAppWidgetHandler", "enable : " + enable);
        return enable;
    }

    private static boolean isOsSupported() {
        String support = getOsSupportState();
        return "".equals(support) || "".equals(support);
    }

    public static boolean isOsUnsupported() {
        String osType = getOsSupportState();
        if ("".equals(osType)) {
            return true;
        }
        return false;
    }

    /**
     * Parses the version string as a float. For example, "13.2" matches the first branch, "14" the
     * second, and "12" neither, which gives null. Null is also returned when the name or version
     * is null or not numeric. Catching Throwable also covers errors, not just exceptions.
     */
    private static String getOsSupportState() {

        try {
            // 需要新增大版本号到这个判断里面
            String osName = FtBuild.getOsName();
            String osVersion = FtBuild.getOsVersion();
            if (osName != null && osVersion != null) {
                if (Float.parseFloat(osVersion) >= 13 && Float.parseFloat(osVersion) < 13.5 && "Funtouch".equals(osName)) {
                    return "";
                } else if (Float.parseFloat(osVersion) >= 13.5 && "Funtouch".equals(osName)) {
                    return "";
                }
            }
        } catch (Throwable e) {
            Logger.warn("AtomicAppWidgetHandler", "get os info error : " + e);
        }
        return null;
    }

    /**
     * Reads a boolean meta-data entry from the launcher package. A missing key gives false from
     * getBoolean, and a missing package or any other error also returns false.
     */
    private static boolean isLauncherMetaSupported(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            String launcherPkg = "";
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(launcherPkg, PackageManager.GET_META_DATA);
            if (applicationInfo == null || applicationInfo.metaData == null) {
                return false;
            }
            String metaKey = "vivo.add.widget";
            boolean support = applicationInfo.metaData.getBoolean(metaKey);
            Logger.debug("AtomicAppWidgetHandler", "launcher2 meta support value : " + support);
            return support;
        } catch (Exception e) {
            Logger.error("AtomicAppWidgetHandler", "check launcher2 meta error : " + e);
        }
        return false;
    }

    /**
     * getLongVersionCode exists only from Android P on. Below P the version stays 0 and fails the
     * 110000061 threshold. Any lookup error also leaves the result false.
     */
    private static boolean isLauncherVersionSupported(Context context) {
        boolean supportAtomicCard = false;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo("", 0x81);
            long versionCode = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = pi.getLongVersionCode();
            }
            if (versionCode >= 110000061) {
                supportAtomicCard = true;
                Logger.info("AtomicAppWidgetHandler", "support atomic widget");
            }
        } catch (Exception ex) {
            Logger.warn("AtomicAppWidgetHandler", "get launcher2 version error");
        }
        return supportAtomicCard;
    }

    /**
     * Returns null for a null context, a null manager, an empty id array or an error, and never
     * returns an empty array. Callers can therefore treat null as meaning no widgets.
     */
    public static int[] getAppWidgetIds(final Context context, String className) {
        try {
            if (context == null) {
                Logger.error("AtomicAppWidgetHandler", "context = null");
                return null;
            }
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context, className);
            if (appWidgetManager == null) {
                Logger.error("AtomicAppWidgetHandler", "appWidgetManager = null");

                return null;
            }
            int[] widgetIds = appWidgetManager.getAppWidgetIds(componentName);
            if (widgetIds != null && widgetIds.length > 0) {
                for (int id : widgetIds) {
                    Logger.info("AtomicAppWidgetHandler", "appWidgetManager id : " + id);
                }
                return widgetIds;
            }

        } catch (Exception e) {
            Logger.warn("AtomicAppWidgetHandler", "getAppWidgetIds error", e);
        }
        return null;
    }

    /**
     * Relies on getAppWidgetIds returning null rather than an empty array when no widgets exist.
     */
    public static boolean hasAppWidget(final Context context, String className) {
        int[] ids = getAppWidgetIds(context, className);
        return ids != null;
    }

    /**
     * The widget manager can know an id that the launcher has not placed. This method answers true
     * only if at least one id is also found in the launcher's database.
     */
    public static boolean hasWidgetInLauncher(final Context context, String className) {
        int[] ids = getAppWidgetIds(context, className);
        if (ids == null) {
            return false;
        }
        for (int appWidgetId : ids) {
            if (isWidgetInLauncherDb(context, appWidgetId)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isWidgetInLauncherDb(final Context context, int appWidgetId) {
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // The setting defaults to 1000 when absent, which selects the non-drawer table.
            int currentDesktop = Settings.System.getInt(contentResolver, "currentDesktop", 1000);
            // desktop types 1001 and 1002 keep their widgets in the drawer table
            Uri uri = currentDesktop != 1001 && currentDesktop != 1002
                    ? Uri.parse("content://com.evmerel.launcher2.settings/location_jan")
                    : Uri.parse("content://com.evmerel.launcher2.settings/location_jan_drawer");
            cursor = contentResolver.query(
                    uri,
                    new String[]{"appWidgetId"},
                    "appWidgetId = ?",
                    new String[]{String.valueOf(appWidgetId)},
                    null);
            // A match is any row with this appWidgetId. The cursor is closed in finally on every
            // path, and query errors return false.
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            Logger.warn("AtomicAppWidgetHandler", "queryLauncherDB error ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Unlike getAppWidgetIds, this returns the raw array length, so zero widgets gives 0. Failures
     * also give 0.
     */
    public static int getAppWidgetCount(final Context context, String className) {
        try {
            if (context == null) {
                Logger.error("AtomicAppWidgetHandler", "context = null");
                return 0;
            }
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context, className);
            if (appWidgetManager == null) {
                Logger.error("AtomicAppWidgetHandler", "appWidgetManager = null");
                return 0;
            }
            int[] widgetIds = appWidgetManager.getAppWidgetIds(componentName);
            Logger.info("AtomicAppWidgetHandler", "rest count :" + widgetIds.length);
            return widgetIds.length;
        } catch (Exception e) {
            Logger.warn("AtomicAppWidgetHandler", "hasAppWidget error", e);
        }
        return 0;
    }

    /**
     * Card size 1 maps to the 2x2 widget class and size 2 to the 4x2 class. Every other size gives
     * the string "other", which callers test for before using the result as a class name.
     */
    private static String getWidgetClassName(int type) {
        if (type == 1) {
            return "com.vivo.hybrid.main.appwidget.AtomicAppWidget22";
        } else if (type == 2) {
            return "com.vivo.hybrid.main.appwidget.AtomicAppWidget42";
        } else {
            return "other";
        }
    }
}
