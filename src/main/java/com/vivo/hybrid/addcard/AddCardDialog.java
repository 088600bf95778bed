/*
 * Shows a bottom-sheet dialog that previews the cards of one package and lets the user pin the
 * selected card to a home-screen widget or toggle it as a favorite. The constructor builds the
 * views, asks AtomicAppWidgetHelper for the card list, and reports a show event; the card list
 * arrives through a callback and is applied on the UI thread. Horizontal scrolling picks the
 * current card, which drives the widget button, the favorite button and the page dots. When a host
 * request exists, closing or cancelling answers it with an empty response, and a destroyed host
 * activity dismisses the dialog.
 */
package com.vivo.hybrid.addcard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.common.view.HybridSnackbar;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.storage.AtomicCardStore;
import com.vivo.hybrid.privately.bridge.AtomicAppWidgetHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.brivirel.bridge.ActivityResultListener;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.cache.CacheEntry;
import org.brivirel.cache.CacheManager2;
import org.brivirel.common.executors.BackgroundExecutor;
import org.brivirel.common.utils.ColorParser;
import org.brivirel.features.vivo.adapter.R;
import org.brivirel.model.AppInfo;
import org.brivirel.runtime.ConfigurationInfo;
import org.brivirel.runtime.ConfigurationRegistry;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own cancel, click and configuration listener, so each listener it registers must be
 * removed again in onDetachedFromWindow.
 */
public class AddCardDialog extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener,
        ConfigurationRegistry.ConfigurationListener {
    /**
     * Set by the constructor for this dialog. The add-to-widget path casts it to Activity, so
     * the constructor must receive an Activity context.
     */
    private Context appContext;

    /**
     * Used as the anchor view for the favorite snackbar.
     */
    private LinearLayout rootView;
    private RelativeLayout addToWidgetButton;
    private ImageView collectBtnBackground;
    private RelativeLayout collectLayout;
    /**
     * Mirrors the favorite state of currentCard in AtomicCardStore; onClick flips it before
     * saving, so it must be refreshed by updateCardState whenever the selected card changes.
     */
    private boolean isFavorite = false;
    /**
     * Holds an empty JSONObject at each end around the real cards, so the real card at
     * previewCards index i sits at adapter position i and list size is card count plus 2.
     */
    private List<JSONObject> previewCards = new ArrayList();
    private RecyclerView previewList;
    private CardPreviewImageAdapter previewAdapter;
    private DismissCallback dismissCallback;
    /**
     * May be null; null selects the "menubar" source type in reports and skips the host callback
     * on close.
     */
    private final Request2 host;
    /**
     * Set by updateCardState and handleCardInfo; click handling for the widget and favorite
     * buttons does nothing while it is null.
     */
    private JSONObject currentCard;
    private LinearLayoutManager layoutManager;
    /**
     * Adapter position of the first visible child at the last settled scroll; starts at 0, the
     * leading empty entry, so scroll handling runs only once that position changes.
     */
    private int currentPosition = 0;
    private LinearLayout previewPageView;
    private TextView errorPromptView;
    /**
     * One dot per real card, in card order; dot i belongs to previewCards index i + 1.
     */
    private List<ImageView> pageIndicators = new ArrayList();
    /**
     * Caches the last SystemPropertiesUtils.isExtremeAspectRatio result so onConfigurationChanged
     * reacts only to a change.
     */
    private boolean isNightMode = false;

    private TextView addToWidgetText;
    private TextView collectText;
    private String rpkPackage;
    private String cardSource;
    /**
     * True only when checkAtomicWidgetSupport returns exactly "support"; otherwise the widget
     * button is hidden for the dialog's lifetime.
     */
    private boolean isSupported;

    /**
     * Receives the card query result; handleCardInfo treats only code 0 with a non-empty array as
     * success.
     */
    interface CardInfoCallback {
        void onResult(int code, JSONArray cardInfos);
    }

    @Override
    public void onConfigurationChanged(ConfigurationInfo configurationInfo) {
        // Dismisses the dialog when the isExtremeAspectRatio result differs from the cached one,
        // for example after a fold or unfold, instead of relaying out the open dialog.
        if (this.isNightMode != SystemPropertiesUtils.isExtremeAspectRatio(getContext())) {
            this.isNightMode = SystemPropertiesUtils.isExtremeAspectRatio(getContext());
            if (isShowing()) {
                dismiss();
            }
        }
    }

    /**
     * rpkPackage and cardSource must be stored before initViews, because initViews passes them
     * straight to the card query.
     */
    public AddCardDialog(Context context, Request2 request, String rpkPackage, String cardSource) {
        super(context);
        appContext = context;
        this.host = request;
        this.rpkPackage = rpkPackage;
        this.cardSource = cardSource;
        initViews();
        reportShowEvent();
    }

    /**
     * Called once from the constructor; the window settings below only apply when getWindow() is
     * non-null, while the view lookups assume the add_card_dialog layout contains every id used.
     */
    private void initViews() {
        if (SystemPropertiesUtils.isFoldable()) {
            // Only foldable devices listen for configuration changes; onDetachedFromWindow removes
            // the listener under the same condition.
            ConfigurationRegistry.getInstance().addListener(this);
        }
        super.setContentView(R.layout.add_card_dialog);
        setOnCancelListener(this);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.height = -2;
            // Width comes from a fixed dimension resource rather than the screen width, and
            // gravity pins the dialog to the bottom edge.
            attributes.width = appContext.getResources().getDimensionPixelSize(R.dimen.dialog_foldable_width);
            window.setGravity(Gravity.BOTTOM);
            window.setDimAmount(0.3f);
            // setAccessibilityPaneTitle exists from API 28, and is set only while TalkBack is on
            // so that the dialog is announced when it appears.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && SystemPropertiesUtils.isTalkBackEnabled(appContext.getApplicationContext())) {
                window.getDecorView().setAccessibilityPaneTitle(appContext.getResources()
                        .getString(R.string.dialog_popup_broadcast_desc));
            }
        }
        rootView = (LinearLayout)findViewById(R.id.root_view);
        addToWidgetButton = (RelativeLayout)findViewById(R.id.add_to_widget);
        addToWidgetButton.setOnClickListener(this);
        addToWidgetText = (TextView)findViewById(R.id.add_to_widget_text);
        collectBtnBackground = (ImageView)findViewById(R.id.collect_btn_background);
        collectText = (TextView)findViewById(R.id.collect_text);
        collectLayout = (RelativeLayout)findViewById(R.id.collect);
        collectLayout.setOnClickListener(this);
        TextView closeView = (TextView)findViewById(R.id.close);
        closeView.setOnClickListener(this);
        closeView.setContentDescription(appContext.getResources().getString(R.string.cancel_add_card));
        previewList = (RecyclerView)findViewById(R.id.preview_image_list);
        layoutManager = new LinearLayoutManager(appContext, LinearLayoutManager.HORIZONTAL, false);
        previewList.setLayoutManager(layoutManager);
        previewAdapter = new CardPreviewImageAdapter(appContext, previewCards);
        previewList.setAdapter(previewAdapter);
        // When unsupported, the titles switch to alternative strings and only the favorite action
        // remains.
        isSupported = "support".equals(AtomicAppWidgetHandler.checkAtomicWidgetSupport(appContext));
        if (!isSupported) {
            // hide button, change text
            addToWidgetButton.setVisibility(View.GONE);
            ((TextView)findViewById(R.id.add_card_title)).setText(R.string.add_card_title_text_fos);
            ((TextView)findViewById(R.id.add_card_subtitle)).setText(R.string.add_card_subtitle_text_fos);
        }
        // setForceDarkAllowed exists from API 29; failures are logged and ignored so the dialog
        // still opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                addToWidgetButton.setForceDarkAllowed(false);
                collectLayout.setForceDarkAllowed(false);
            } catch (Throwable e) {
                Logger.warn("AddCardDialog", "set night mode for button failed", e);
            }
        }

        previewPageView = (LinearLayout)findViewById(R.id.preview_page_view);
        errorPromptView = (TextView)findViewById(R.id.error_prompt_view);
        // Makes a fling settle on one card rather than stopping between cards, so the first
        // visible child lines up with a card position.
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(previewList);

        final AddCardDialog dialog = this;
        // The result may come later; until it does, previewCards is empty and currentCard null, so
        // button clicks other than close are ignored.
        AtomicAppWidgetHelper.queryCardInfo(rpkPackage, cardSource, new CardInfoCallback() {
            @Override
            public void onResult(int code, JSONArray cardInfos) {
                dialog.onCardInfoResult(code, cardInfos);
            }
        });
        // Must run after the host is stored; it ties the dialog's lifetime to the host activity.
        registerListener();
    }

    private void onCardInfoResult(final int status, final JSONArray cardInfos) {
        // views are updated, so the result is handled on the UI thread
        BackgroundExecutor.ui().execute(new Runnable() {
            public void run() {
                handleCardInfo(cardInfos, status);
            }
        });
    }

    /**
     * On success fills the preview list, builds one dot per card with the first one selected, and
     * picks card 0; any other outcome shows the error prompt and hides the list.
     */
    private void handleCardInfo(JSONArray cardInfos, int status) {
        Logger.debug("AddCardDialog", "checkForCardInfo params: " + cardInfos);
        if (status == 0 && cardInfos != null && cardInfos.length() > 0) {
            fillPreviewList(cardInfos);
            // A single card gets a dot created but the dot row stays hidden.
            if (cardInfos.length() > 1) {
                previewPageView.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < cardInfos.length(); i++) {
                ImageView pageView = new ImageView(appContext);
                if (i == 0) {
                    pageView.setImageResource(R.drawable.preview_page_select);
                } else {
                    pageView.setImageResource(R.drawable.preview_page_un_select);
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The 10 px side margins space the dots.
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.setMargins(10, 0, 10, 0);
                previewPageView.addView(pageView, layoutParams);
                pageIndicators.add(pageView);
            }
            // Points at the same object that updateCardState(1) already took from previewCards,
            // since fillPreviewList adds the array's objects without copying.
            currentCard = cardInfos.optJSONObject(0);
            return;
        }
        // Reached for a non-zero status, a null array or an empty array alike.
        errorPromptView.setVisibility(View.VISIBLE);
        previewList.setVisibility(View.GONE);
    }

    /**
     * Does nothing when there is no host or its native interface is null.
     */
    private void registerListener() {
        if (!(this.host == null || this.host.getNativeInterface() == null)) {
            // Removes any earlier DismissCallback first, so a repeated call leaves exactly one
            // listener attached.
            unregisterListener();
            // The callback holds the dialog weakly, so a listener still attached to the host does
            // not keep a closed dialog in memory.
            this.dismissCallback = new DismissCallback(this);
            this.host.getNativeInterface().addActivityResultListener(this.dismissCallback);
        }
    }

    private void unregisterListener() {
        if (!(this.host == null || this.host.getNativeInterface() == null)) {
            this.host.getNativeInterface().removeActivityResultListener(this.dismissCallback);
        }
    }

    /**
     * For three cards previewCards becomes [empty, c0, c1, c2, empty], size 5, and the adapter
     * gets that padded list.
     */
    private void fillPreviewList(JSONArray jSONArray) {
        try {
            Logger.debug("AddCardDialog", "updatePreviewImageView start ");
            // empty entries pad both ends of the list
            previewCards.add(new JSONObject());
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject value = jSONArray.getJSONObject(i);
                previewCards.add(value);
            }
            previewCards.add(new JSONObject());

            previewAdapter.setCards(previewCards);
            addScrollListener();
            // Index 1 is the first real card, matching the state before any scroll.
            updateCardState(1);
        } catch (Exception e) {
            Logger.error("AddCardDialog", "init preview view error : " + e);
        }
    }

    /**
     * distance is 1-based: distance 1 selects dot 0, distance 3 selects dot 2, and a distance
     * outside 1..dot count leaves every dot unselected.
     */
    private void updatePageIndicator(int distance) {
        for (int i = 0; i < pageIndicators.size(); i++) {
            if (i == distance - 1) {
                pageIndicators.get(i).setImageResource(R.drawable.preview_page_select);
            } else {
                pageIndicators.get(i).setImageResource(R.drawable.preview_page_un_select);
            }
        }
    }

    /**
     * Reads the card at previewCards index distance and sets the widget button and favorite button
     * from AtomicCardStore and the installed widgets.
     */
    private void updateCardState(int distance) {
        Logger.debug("AddCardDialog", "updateScrollBarAndFavoriteView position: " + distance);
        // Excludes the trailing empty entry: with 3 cards (size 5) distance 1 to 3 update the
        // state, distance 4 is ignored and the previous card stays current.
        if (distance <= previewCards.size() - 2) {
            currentCard = previewCards.get(distance);
            final String cardPath = currentCard.optString("rpkCardPath");
            final int cardSize = currentCard.optInt("cardSize");
            final boolean isFavoriteFlag = isCurrentFavorite();
            final boolean isAdded = AtomicCardStore.isCpCardAdded(appContext, rpkPackage, cardPath, cardSize);
            Logger.debug("AddCardDialog", "updateScrollBarAndFavoriteView currentCard: " + currentCard);
            Logger.debug("AddCardDialog", "updateScrollBarAndFavoriteView isFavorite :" + isFavoriteFlag);
            Logger.debug("AddCardDialog", "updateScrollBarAndFavoriteView isAdded :" + isAdded);
            // The card counts as added only if the store records it and a widget of its size
            // exists; a recorded card whose widget was removed keeps the button enabled.
            if (isAdded && isWidgetAdded(cardSize)) {
                addToWidgetButton.setAlpha(0.3f);
                addToWidgetText.setText(R.string.card_to_widget_added);
                addToWidgetButton.setEnabled(false);
            } else {
                addToWidgetButton.setAlpha(1f);
                addToWidgetText.setText(R.string.add_card_to_widget);
                addToWidgetText.setContentDescription(appContext.getResources().getString(R.string.add_card));
                addToWidgetButton.setEnabled(true);
            }
            // Updated from the store on every card change so the next favorite click toggles from
            // the stored value.
            isFavorite = isFavoriteFlag;
            if (isFavorite) {
                // currently favorite
                collectBtnBackground.setImageResource(R.drawable.cancle_card_btn_favorite);
                collectText.setBackgroundColor(ColorParser.parseColor("#579cf8"));
                collectText.setTextColor(Color.WHITE);
                collectText.setText(R.string.add_card_has_favorite);
            } else {
                // currently not favorite
                collectBtnBackground.setImageResource(R.drawable.add_card_btn_favorite);
                collectText.setBackgroundColor(0);
                collectText.setTextColor(ColorParser.parseColor("#579cf8"));
                collectText.setText(R.string.add_card_favorite);
                collectText.setContentDescription(appContext.getResources().getString(R.string.favorite_card));
            }
        }
    }

    /**
     * Returns false with no current card; otherwise the store lookup keys on package, card path
     * and card size, with optString and optInt giving "" and 0 when a key is missing.
     */
    private boolean isCurrentFavorite() {
        if (currentCard == null) {
            return false;
        }
        String cardPath = currentCard.optString("rpkCardPath");
        int cardSize = currentCard.optInt("cardSize");
        return AtomicCardStore.isFavoriteCard(appContext, rpkPackage, cardPath, cardSize);
    }

    /**
     * Added only after a successful fill, so scroll events never index an empty previewCards.
     */
    private void addScrollListener() {
        previewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only settled or changing scroll states are handled; onScrolled does nothing
                // beyond the base class.
                if (recyclerView.getChildCount() > 0) {
                    int position = ((RecyclerView.LayoutParams)recyclerView.getChildAt(0)
                            .getLayoutParams())
                            .getViewAdapterPosition();
                    // Compares the first visible child's adapter position with the last one, so
                    // repeated state changes at the same spot do not redo the update.
                    if (position != currentPosition) {
                        Logger.info("AddCardDialog", "onScrollStateChanged aa newState:" + getScrollDistance(recyclerView));
                        // position + 1 is the card shown next to the first visible entry; it gets
                        // an accessibility event and a size description, and the previously
                        // described view loses its description so only one card is read out.
                        if (position + 1 < previewAdapter.getItemCount()) {
                            int itemViewType = previewAdapter.getItemViewType(position + 1);
                            View nextView = layoutManager.findViewByPosition(position + 1);
                            if (nextView != null) {
                                nextView.sendAccessibilityEvent(128);
                                // view type 1 is a 2x2 card, view type 2 a 4x2 card
                                if (itemViewType == 1) {
                                    nextView.setContentDescription(appContext.getResources().getString(R.string.service_center_card_22));
                                }
                                if (itemViewType == 2) {
                                    nextView.setContentDescription(appContext.getResources().getString(R.string.service_center_card_42));
                                }
                            }
                            // currentPosition still holds the old position here, so
                            // currentPosition + 1 is the card that was described last time.
                            if (currentPosition + 1 < previewAdapter.getItemCount()) {
                                View currentView = layoutManager.findViewByPosition(currentPosition + 1);
                                if (currentView != null) {
                                    currentView.setContentDescription(null);
                                }
                            }
                        }
                        currentPosition = position;
                        // getScrollDistance returns position + 1 again, so after settling on
                        // adapter position 2 both calls receive 3: card c2 in previewCards and the
                        // third dot.
                        updateCardState(getScrollDistance(recyclerView));
                        updatePageIndicator(getScrollDistance(recyclerView));
                    }
                }
            }

            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Returns the adapter position of the first visible child plus 1. This value is used both as a
     * previewCards index and as a 1-based indicator.
     */
    private int getScrollDistance(RecyclerView recyclerView) {
        LinearLayoutManager manager = (LinearLayoutManager)recyclerView.getLayoutManager();
        int pos = manager.getPosition(recyclerView.getChildAt(0));
        Logger.debug("AddCardDialog", "getDistance : " + pos);
        // Example: the leading empty entry at position 0 gives 1, the index of the first real card
        // in previewCards.
        return pos + 1;
    }

    /**
     * Runs on back press or an outside touch; like the close button it dismisses and then answers
     * the host with an empty response.
     */
    public void onCancel(DialogInterface dialog) {
        Logger.debug("AddCardDialog", "onCancel");
        dismiss();
        if (host != null) {
            host.getCallback().callback(new Response2(""));
        }
    }

    /**
     * Undoes both registrations from initViews, the host activity listener and the foldable
     * configuration listener.
     */
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterListener();
        if (SystemPropertiesUtils.isFoldable()) {
            ConfigurationRegistry.getInstance().removeListener(this);
        }
    }

    /**
     * Close is handled before the currentCard check so it works even when the card list never
     * loaded.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            dismiss();
            if (host != null) {
                host.getCallback().callback(new Response2(""));
            }
            return;
        }
        // Happens while the card query is pending or after it failed.
        if (currentCard == null) {
            Logger.warn("AddCardDialog", "cCurrentCard is null");
            return;
        }
        final int cardSize = currentCard.optInt("cardSize");

        // Writes the package into the card object inside previewCards itself, so later store calls
        // and reports see the added key.
        try {
            currentCard.put("rpkName", rpkPackage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (id == R.id.add_to_widget) {
            Logger.debug("AddCardDialog", "onClick add_to_widget");
            final String cardPath = currentCard.optString("rpkCardPath");
            // If the store already lists the card but no widget of that size exists, a new empty
            // widget of that size is requested; otherwise the card is handed over together with
            // the dialog's Activity.
            if (AtomicCardStore.isCpCardAdded(appContext, rpkPackage, cardPath, cardSize) && !isWidgetAdded(cardSize)) {
                // widget is removed
                AtomicAppWidgetHandler.addAtomicWidget(appContext, cardSize, null);
            } else {
                AtomicAppWidgetHandler.addCardToAtomicWidget((Activity)appContext, currentCard, rpkPackage);
            }
            // The button is disabled optimistically, without waiting for the widget request to
            // finish; the next card change recomputes it from the store.
            addToWidgetButton.setAlpha(0.3f);
            addToWidgetText.setText(R.string.card_to_widget_added);
            addToWidgetButton.setEnabled(false);
            reportAddEvent(currentCard);
        } else if (id == R.id.collect) {
            if (!isFavorite) {
                JSONArray array = AtomicCardStore.queryFavoriteCards(appContext);
                // Adding is refused once the store holds 20 or more favorites; removing is never
                // limited.
                if (array != null && array.length() >= 20) {
                    Logger.info("AddCardDialog", "favoriteCard has reached the limit");
                    Toast.makeText(appContext, appContext.getResources().getString(R.string.favorite_limit), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
            }
            // The flag is flipped before saving, so saveFavoriteCard receives the new state: true
            // to add, false to remove.
            isFavorite = !isFavorite;
            AtomicAppWidgetHandler.saveFavoriteCard(appContext, currentCard, rpkPackage, cardSize, isFavorite);
            if (isFavorite) {
                // currently changes to favorite
                collectBtnBackground.setImageResource(R.drawable.cancle_card_btn_favorite);
                collectText.setBackgroundColor(ColorParser.parseColor("#579cf8"));
                collectText.setTextColor(Color.WHITE);
                collectText.setText(R.string.add_card_has_favorite);
                String cardKey = currentCard.optString("cardKey");
                StringBuilder schema = new StringBuilder("hap://app/com.vivo.service.center/pages/my_collection");
                String successText;
                // A card key that is empty or lacks the fixed prefix opens the collection page
                // with mineIndex=0 and the single-card message; a prefixed key uses mineIndex=1
                // and the combined-card message.
                if (TextUtils.isEmpty(cardKey) || !cardKey.startsWith("com.vivo.service.center@srvcol")) {
                    // is atom app card
                    successText = appContext.getResources().getString(R.string.card_favorite_success);
                    schema.append("?mineIndex=0");
                } else {
                    // is comb card
                    successText = appContext.getResources().getString(R.string.comb_card_favorite_success);
                    schema.append("?mineIndex=1");
                }
                // The snackbar action opens the collection page built above.
                HybridSnackbar.make(appContext, getRootView(), successText,
                        appContext.getResources().getString(R.string.go_to_check_favorite),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openCollection(schema, view);
                            }
                        })
                        .show();
            } else {
                // currently changes to not favorite
                collectBtnBackground.setImageResource(R.drawable.add_card_btn_favorite);
                collectText.setBackgroundColor(0);
                collectText.setTextColor(ColorParser.parseColor("#579cf8"));
                collectText.setText(R.string.add_card_favorite);
                collectText.setContentDescription(appContext.getResources().getString(R.string.favorite_card));
                Toast.makeText(appContext, appContext.getResources()
                        .getString(R.string.un_favorite_success), Toast.LENGTH_SHORT)
                        .show();
            }
            reportFavoriteEvent(isFavorite, currentCard);
        }
    }

    /**
     * Dismisses only after startActivity succeeds, so if no activity handles the URI the dialog
     * stays open and the error is logged.
     */
    private void openCollection(StringBuilder schema, View view) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(schema.toString()));
            appContext.startActivity(intent);
        } catch (Exception e) {
            Logger.info("AddCardDialog", "can not startActivity" + e);
            return;
        }
        dismiss();
    }

    /**
     * Runs once from the constructor; with a host the card id and version come from the host's raw
     * request, without one the version comes from the package cache.
     */
    private void reportShowEvent() {
        HashMap<String, String> params = new HashMap();
        params.put("source_pkg", "com.vivo.hybrid");
        params.put("rpk_package", rpkPackage);

        try {
            if (host != null) {
                params.put("source_type", "service_center");
                String reportData = host.getRawParams();
                JSONObject jsonObject = new JSONObject(reportData);
                jsonObject = jsonObject.optJSONObject("params");
                // Reads params.params of the raw request; if the outer object is missing, the
                // second call throws, the exception is logged, and the report still goes out
                // without card_id and rpk_version.
                jsonObject = jsonObject.optJSONObject("params");
                if (jsonObject != null) {
                    params.put("card_id", jsonObject.optString("rpkCardPath"));
                    params.put("rpk_version", jsonObject.optString("versionCode"));
                }
            } else {
                // Stays "" when the package is not cached or has no AppInfo.
                String rpkVersion = "";
                CacheManager2 cacheManager = CacheManager2.getInstance(appContext);
                CacheEntry cacheEntry = cacheManager.getCacheEntry(rpkPackage);
                AppInfo appInfo = null;
                if (cacheManager.hasCache(rpkPackage) && cacheEntry != null) {
                    appInfo = cacheEntry.getAppInfo();
                }
                params.put("source_type", "menubar");
                // The string "null" is reported as the card id whenever there is no host.
                params.put("card_id", "null");
                if (appInfo != null) {
                    rpkVersion = String.valueOf(appInfo.getVersionCode());
                }
                params.put("rpk_version", rpkVersion);
            }
        } catch (Exception e) {
            Logger.debug("AddCardDialog", "reportShowEvent error : " + e);
        }

        // Sent even when building the parameters failed, with whatever entries were added before
        // the failure.
        StatisticsReporter.reportTrace(appContext, 1, "066|001|02|022", params, true);
    }

    /**
     * Reports the new favorite state; the whole report, including sending, sits inside the try, so
     * any failure is only logged.
     */
    private void reportFavoriteEvent(boolean isFavorite, JSONObject cardInfo) {
        try {
            HashMap<String, String> params = new HashMap();
            params.put("rpk_package", rpkPackage);
            params.put("source_pkg", "com.vivo.hybrid");
            if (host != null) {
                params.put("source_type", "service_center");
            } else {
                params.put("source_type", "menubar");
            }

            if (cardInfo != null) {
                String cardPath = cardInfo.optString("rpkCardPath");
                // optInt gives 0 when the card has no versionCode, so "0" is reported in that
                // case.
                params.put("rpk_version", String.valueOf(cardInfo.optInt("versionCode")));
                params.put("card_id", cardPath);
            }

            params.put("click_result", String.valueOf(isFavorite));
            StatisticsReporter.reportTrace(appContext, 1, "066|002|01|022", params, true);
        } catch (Exception e) {
            Logger.debug("AddCardDialog", "reportFavoriteEvent error : " + e);
        }
    }

    /**
     * Same parameters as the favorite report minus click_result; called after the widget request
     * is made, whether or not it succeeded.
     */
    private void reportAddEvent(JSONObject cardInfo) {
        try {
            HashMap<String, String> params = new HashMap();
            params.put("rpk_package", rpkPackage);
            params.put("source_pkg", "com.vivo.hybrid");
            if (host != null) {
                params.put("source_type", "service_center");
            } else {
                params.put("source_type", "menubar");
            }

            if (cardInfo != null) {
                String cardPath = cardInfo.optString("rpkCardPath");
                params.put("rpk_version", String.valueOf(cardInfo.optInt("versionCode")));
                params.put("card_id", cardPath);
            }
            StatisticsReporter.reportTrace(appContext, 1, "066|003|01|022", params, true);
        } catch (Exception e) {
            Logger.debug("AddCardDialog", "reportAddEvent error : " + e);
        }
    }

    /**
     * cardSize 1 checks the ...AtomicAppWidget22 provider; every other value, including 0 for a
     * missing cardSize, checks ...AtomicAppWidget42.
     */
    private boolean isWidgetAdded(int cardSize) {
        if (cardSize == 1) {
            return AtomicAppWidgetHandler.hasAppWidget(appContext, "com.vivo.hybrid.main.appwidget.AtomicAppWidget22");
        }
        return AtomicAppWidgetHandler.hasAppWidget(appContext, "com.vivo.hybrid.main.appwidget.AtomicAppWidget42");
    }

    public LinearLayout getRootView() {
        return rootView;
    }

    /**
     * Static nested class so that the listener held by the host keeps no strong reference to the
     * dialog.
     */
    private static class DismissCallback extends ActivityResultListener {
        private final WeakReference<AddCardDialog> dialogRef;

        public DismissCallback(AddCardDialog dialog) {
            this.dialogRef = new WeakReference(dialog);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            AddCardDialog dialog = this.dialogRef.get();
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
