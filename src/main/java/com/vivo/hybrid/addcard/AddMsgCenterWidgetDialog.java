/*
 * Bottom-anchored dialog that previews two widget sizes in a horizontal, snapping list and lets
 * the user add the selected one to the home screen. Scrolling the list updates currentPage, which
 * picks cardType (1 or 2), swaps the two indicator images and re-queries on a background executor
 * whether that widget class is already placed, disabling the add button if it is. The request's
 * callback gets a cancel response when the user backs out or taps the cancel view. A lifecycle
 * listener on the request's manager dismisses the dialog when the host stops, and on foldables a
 * configuration listener dismisses it when the aspect-ratio state flips. Both listeners are
 * removed when the window detaches.
 */
package com.vivo.hybrid.addcard;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.privately.bridge.AtomicAppWidgetHandler;

import java.lang.ref.WeakReference;

import org.brivirel.bridge.SimpleHostLifecycleListener;
import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.features.vivo.adapter.R;
import org.brivirel.runtime.ConfigurationListeners;
import org.brivirel.runtime.NightModeChange;
import org.brivirel.common.b.ResultTask;
import org.brivirel.common.b.PlatformExecutors;

public class AddMsgCenterWidgetDialog extends Dialog implements DialogInterface.OnCancelListener,
        View.OnClickListener, ConfigurationListeners.Listener {

    private ImageView indicator22;

    private ImageView indicator42;

    /**
     * Adapter position of the page the list last settled on; 0 selects the first preview and
     * indicator, any other value the second.
     */
    private int currentPage = 0;

    private RecyclerView previewList;

    private AtomicWidgetAdapter adapter;

    private Context appContext;

    private TextView addButtonText;

    private RelativeLayout addButton;

    /**
     * Widget type handed to addAtomicWidget on click: 1 while page 0 is selected, 2 otherwise,
     * kept in step by updatePageIndicator.
     */
    private int cardType = 1;

    private LinearLayoutManager layoutManager;

    /**
     * Request that opened the dialog; when null, no cancel response is sent and no lifecycle
     * listener is registered.
     */
    private ActionRequest card;

    private DismissCallback dismissCallback;

    /**
     * Last aspect-ratio reading seen by onConfigurationChanged; starts false and is compared
     * against each new reading.
     */
    private boolean foldableState = false;

    public AddMsgCenterWidgetDialog(Context context, ActionRequest card) {
        super(context);
        this.card = card;
        appContext = context;
        setupViews();
    }

    @Override
    public void onConfigurationChanged(NightModeChange oldConfig) {
        // Only a change in the aspect-ratio state counts; other changes, such as night mode, leave
        // the dialog open. The field is updated before dismissing, so the next callback compares
        // against the new state.
        if (foldableState != SystemPropertiesUtils.isExtremeAspectRatio(getContext())) {
            foldableState = SystemPropertiesUtils.isExtremeAspectRatio(getContext());
            if (isShowing()) {
                dismiss();
            }
        }
    }

    /**
     * Holds the dialog through a WeakReference so the manager's listener does not keep the dialog
     * reachable; when the host stops, the dialog is dismissed if it has not been collected.
     */
    private static class DismissCallback extends SimpleHostLifecycleListener {
        private final WeakReference<AddMsgCenterWidgetDialog> dialogRef;

        public DismissCallback(AddMsgCenterWidgetDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void onHostStop() {
            super.onHostStop();
            AddMsgCenterWidgetDialog dialog = dialogRef.get();
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Runs once, from the constructor. The configuration listener registered here is removed in
     * onDetachedFromWindow under the same isFoldable check. The first updateAddedState call uses
     * the first widget class because currentPage starts at 0.
     */
    private void setupViews() {
        if (SystemPropertiesUtils.isFoldable()) {
            ConfigurationListeners.getRegistry().register(this);
        }
        super.setContentView(R.layout.add_msg_center_widget_dialog);
        setOnCancelListener(this);
        Window window = getWindow();
        if (window != null) {
            // Transparent background so only the layout's own shape shows; width comes from a
            // dimension resource, and the dialog sits at the bottom with a 0.3 dim behind it.
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = appContext.getResources().getDimensionPixelSize(R.dimen.dialog_foldable_width);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setGravity(Gravity.BOTTOM);
            window.setDimAmount(0.3f);

            // setAccessibilityPaneTitle needs API 28, and the title is only set while TalkBack is
            // on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (SystemPropertiesUtils.isTalkBackEnabled(appContext.getApplicationContext())) {
                    View decorView = window.getDecorView();
                    decorView.setAccessibilityPaneTitle(
                            appContext.getResources().getString(R.string.dialog_popup_broadcast_desc));
                }
            }

        }
        addButton = (RelativeLayout) findViewById(R.id.add_to_widget);
        addButton.setOnClickListener(this);
        // setForceDarkAllowed exists from API 29; any failure is logged and the dialog still
        // opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                addButton.setForceDarkAllowed(false);
            } catch (Throwable th) {
                Logger.warn("AddMsgCenterWidgetDialog", "set night mode for button failed", th);
            }
        }

        TextView cancle = (TextView) findViewById(R.id.cancle);
        cancle.setOnClickListener(this);
        cancle.setContentDescription(appContext.getResources().getString(R.string.cancel_widget));
        addButtonText = (TextView) findViewById(R.id.add_to_desktop_text);
        updateAddedState("com.vivo.hybrid.main.appwidget.AtomicAppWidget22");
        previewList = (RecyclerView) findViewById(R.id.preview_image_list);
        layoutManager = new LinearLayoutManager(appContext, RecyclerView.HORIZONTAL, false);
        previewList.setLayoutManager(layoutManager);
        adapter = new AtomicWidgetAdapter(appContext);
        previewList.setAdapter(adapter);
        indicator22 = (ImageView) findViewById(R.id.widget_22);
        indicator42 = (ImageView) findViewById(R.id.widget_42);
        // Snapping makes a fling settle on an item instead of stopping between items.
        LinearSnapHelper pagerSnapHelper = new LinearSnapHelper();
        pagerSnapHelper.attachToRecyclerView(previewList);
        addScrollListener();
        // Registered after the views exist; registerDismissCallback removes any earlier listener
        // first.
        registerDismissCallback();
    }

    /**
     * compute runs on the background executor and asks whether the widget class is already placed,
     * using the launcher query when isOsUnsupported is true and the app-widget query otherwise.
     */
    private void updateAddedState(String className) {
        PlatformExecutors.background().post(new ResultTask<Boolean>() {

            @Override
            protected void onResult(Boolean isAdded) {
                // Already placed: the label shows the added text and the button is dimmed to 0.3
                // and disabled, the same state onClick sets after adding.
                if (isAdded) {
                    addButtonText.setText(R.string.desktop_widget_added);
                    addButton.setAlpha(0.3f);
                    addButton.setEnabled(false);
                } else {
                    addButtonText.setText(R.string.add_widget_to_desktop);
                    addButtonText.setContentDescription(appContext.getResources()
                            .getString(R.string.add_widget));
                    addButton.setAlpha(1f);
                    addButton.setEnabled(true);
                }
            }

            @Override
            protected Boolean compute() {
                if (AtomicAppWidgetHandler.isOsUnsupported()) {
                    return AtomicAppWidgetHandler.hasWidgetInLauncher(appContext, className);
                } else {
                    return AtomicAppWidgetHandler.hasAppWidget(appContext, className);
                }
            }
        });
    }

    /**
     * Skipped when there is no request or it has no manager. The previous listener is unregistered
     * first, so repeated calls leave only the newest one registered.
     */
    private void registerDismissCallback() {
        if (card == null || card.hybridManager() == null) {
            return;
        }

        unregisterDismissCallback();
        dismissCallback = new DismissCallback(this);
        card.hybridManager().register(dismissCallback);
    }

    private void unregisterDismissCallback() {
        if (card == null || card.hybridManager() == null) {
            return;
        }

        // Removes the listener stored by the last registerDismissCallback, under the same null
        // checks.
        card.hybridManager().unregister(dismissCallback);
    }

    /**
     * Detaching is the cleanup point, so neither listener fires for a dialog whose window is gone.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterDismissCallback();
        if (SystemPropertiesUtils.isFoldable()) {
            ConfigurationListeners.getRegistry().unregister(this);
        }
    }

    /**
     * Maps currentPage to state. Page 0 gives cardType 1, selects the first indicator and checks
     * the first class; any other page gives cardType 2 and the second class. Example: settling on
     * position 1 sets cardType 2, so the next add click passes 2.
     */
    private void updatePageIndicator() {
        if (currentPage == 0) {
            cardType = 1;
            indicator22.setImageResource(R.drawable.preview_page_select);
            indicator42.setImageResource(R.drawable.preview_page_un_select);
            updateAddedState("com.vivo.hybrid.main.appwidget.AtomicAppWidget22");
        } else {
            cardType = 2;
            indicator22.setImageResource(R.drawable.preview_page_un_select);
            indicator42.setImageResource(R.drawable.preview_page_select);
            updateAddedState("com.vivo.hybrid.main.appwidget.AtomicAppWidget42");
        }
    }

    /**
     * Work happens only when the scroll state changes, not on every scrolled pixel; onScrolled
     * just calls super.
     */
    private void addScrollListener() {
        previewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (recyclerView.getChildCount() > 0) {
                    // The first attached child's adapter position becomes the new page. Positions
                    // of 2 or more are ignored, so only pages 0 and 1 are tracked.
                    View intentView = recyclerView.getChildAt(0);
                    int pos = ((RecyclerView.LayoutParams) intentView.getLayoutParams()).getViewAdapterPosition();
                    if (pos != currentPage && pos < 2) {
                        // Accessibility hand-off: the item at pos + 1 gets a hover-enter event and
                        // a description chosen by its view type, and the item at currentPage + 1
                        // loses its description. Example: moving from page 0 to 1 describes
                        // position 2 if it is laid out and clears position 1.
                        if (pos + 1 < adapter.getItemCount()) {
                            int pos1 = pos + 1;
                            int type = adapter.getItemViewType(pos1);
                            View nextItemView = layoutManager.findViewByPosition(pos1);
                            if (nextItemView != null) {
                                nextItemView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                                if (type == 1) {
                                    nextItemView.setContentDescription(appContext.getResources()
                                            .getString(R.string.service_center_card_22));
                                }

                                if (type == 2) {
                                    nextItemView.setContentDescription(appContext.getResources()
                                            .getString(R.string.service_center_card_42));
                                }
                            }
                            if (currentPage + 1 < adapter.getItemCount()) {
                                View curItemView = layoutManager.findViewByPosition(currentPage + 1);
                                if (curItemView != null) {
                                    curItemView.setContentDescription(null);
                                }
                            }
                        }
                        // currentPage must change before updatePageIndicator reads it; the block
                        // above still needed the old value.
                        currentPage = pos;
                        updatePageIndicator();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Back press or touch outside: the request is answered with code 1005 and a user-cancel
     * message before the dialog closes.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.debug("AddMsgCenterWidgetDialog","onCancel");
        if (card != null) {
            card.callback().answer(new ActionResponse(1005, "user cancel"));
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Add: starts adding the cardType widget and shows the added state at once, without
        // waiting for a result; the dialog stays open. Cancel view: dismisses, then answers with
        // the same 1005 response as onCancel. dismiss does not invoke the cancel listener, so that
        // response goes out once.
        int id = v.getId();
        Logger.debug("AddMsgCenterWidgetDialog","onClick : " + cardType);
        if (id == R.id.add_to_widget) {
            AtomicAppWidgetHandler.addAtomicWidget(appContext, cardType, this);
            addButtonText.setText(R.string.desktop_widget_added);
            addButton.setAlpha(0.3f);
            addButton.setEnabled(false);
        } else if (id == R.id.cancle) {
            dismiss();
            if (card != null) {
                card.callback().answer(new ActionResponse(1005, "user cancel"));
            }
        }
    }

}
