package com.vivo.hybrid.main.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.DispatcherActivity;
import com.vivo.hybrid.privately.bridge.AtomicAppWidgetHandler;

import java.util.HashMap;

import org.brivirel.common.b.PlatformExecutors;
import org.brivirel.vcard.cache.CacheManager2;
import org.brivirel.vcard.cache.CardCache;
import org.brivirel.vcard.j.a.a.PackageUtils2;
import org.json.JSONObject;

public class ServiceCardGridView extends GridView {

    private static final String TAG = "ServiceCardGridView";

    /**
     * Drag bounds in screen pixels, 110dp and 610dp, set in initView. They are static, so all
     * instances share the values from the latest initView.
     */
    private static int mTitleBarParamsY;
    private static int mButtonBarParamsY;
    private int downRawX;
    private int downRawY;
    /**
     * True from a long press until the next ACTION_UP; move and up handling only run while it is
     * set.
     */
    private boolean isViewOnDrag = false;
    /**
     * The grid position the dragged card currently holds; each swap goes from here to the position
     * under the finger.
     */
    private int preDraggedOverPositon = -1;

    private WindowManager.LayoutParams dragImageViewParams;
    private WindowManager windowManager;
    /**
     * Its tag holds DRAG_IMG_SHOW or DRAG_IMG_NOT_SHOW to record whether it is attached to the
     * window manager, so removeView is only called while it is attached.
     */
    private ImageView dragImageView;
    private static final int SCROLL_ITEMS = 40;
    private static final float AMP_FACTOR = 1.1F;
    private static final int DRAG_IMG_NOT_SHOW = 0;
    private static final int DRAG_IMG_SHOW = 1;
    private static final String KEY_MANIFEST_ROUTER = "router";
    private static final String KEY_MANIFEST_WIDGETS = "widgets";
    private static final String KEY_MANIFEST_PARAMS = "params";
    private static final String KEY_MANIFEST_PUSH_URL = "pushUrl";
    private static final String ROUTER_URL = "hap://app/%s?__SRC__={packageName:com.vivo.hybrid,type:%s}";
    private static final String SERVICE_CENTER_PKG = "com.vivo.service.center";
    private static final String SERVICE_PORTFOLIO_URL = "hap://app/com.vivo.service.center/pages/combination_info?"
            + "categoryId=%s&package=com.vivo.hybrid&backUri=/home&__SRC__={packageName:com.vivo.hybrid,type:%s}";
    private static final String GAME_CARD_KEY = "";
    private static final String SOURCE_TYPE_2X2 = "service_center_desktop22_manage";
    private static final String SOURCE_TYPE_4X2 = "service_center_desktop42_manage";

    public ServiceCardGridView(Context context) {
        super(context);
        initView();
    }

    public ServiceCardGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ServiceCardGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Starts from the generic router URL for the card's package and source type. For the
     * service-center package with a cardKey, it may replace that URL with a combination-page URL,
     * or with a pushUrl read from the card's cached manifest.
     */
    private String getRouterUrl(JSONObject card) {
        String quickAppPkg = card.optString("");
        int cardSize = card.optInt("cardSize");
        // cardSize 2 reports as the 4x2 source type; 1 and any other value report as 2x2.
        String reportSourceType = cardSize == 1 ? SOURCE_TYPE_2X2 : (cardSize == 2? SOURCE_TYPE_4X2 : SOURCE_TYPE_2X2);
        String routerUrl = String.format(ROUTER_URL, quickAppPkg, reportSourceType);
        if (SERVICE_CENTER_PKG.equals(quickAppPkg) && card.has("cardKey")) {
            String cardKeys = card.optString("cardKey");
            if (!TextUtils.isEmpty(cardKeys) && cardKeys.startsWith(GAME_CARD_KEY)) {
                // The second '-'-separated part of the key becomes the categoryId. A key with no
                // '-' keeps the router URL.
                String[] cardKey = cardKeys.split("-");
                if(cardKey.length >= 2) {
                    routerUrl = String.format(SERVICE_PORTFOLIO_URL, cardKey[1], reportSourceType);
                }
            }
            // A pushUrl found in the manifest is returned at once, so it takes precedence over
            // both URLs built above.
            if (!TextUtils.isEmpty(cardKeys) && cardKeys.startsWith(GAME_CARD_KEY)) {
                Logger.info(TAG, "url for game cards are parsed from Manifest ");
                String cardPath = card.optString("rpkCardPath");
                final String cardId = PackageUtils2.buildCardId("", quickAppPkg, cardPath);
                // Without a cached card there is no manifest to read, so the built URL is kept.
                CardCache cardCache = (CardCache) CacheManager2.getInstance(getContext()).getCache(cardId);
                if (cardCache != null) {
                    String content = cardCache.getManifestContent();
                    try {
                        JSONObject manifestJson = new JSONObject(content);
                        JSONObject routers;
                        if (manifestJson != null && (routers =
                                manifestJson.optJSONObject(KEY_MANIFEST_ROUTER)) != null && routers.has(KEY_MANIFEST_WIDGETS)) {
                            JSONObject widgets = routers.optJSONObject(KEY_MANIFEST_WIDGETS);
                            // cardPath must be '/' followed by a widget name; for example,
                            // '/card1' looks up router.widgets.card1.params.pushUrl.
                            if (!TextUtils.isEmpty(cardPath) && cardPath.startsWith("/") && cardPath.length() > 1) {
                                String widget = cardPath.substring(1);
                                if (widgets != null && widgets.has(widget)) {
                                    JSONObject widgetRegistrant = widgets.optJSONObject(widget);
                                    if (widgetRegistrant != null && widgetRegistrant.has(KEY_MANIFEST_PARAMS)) {
                                        JSONObject params = widgetRegistrant.optJSONObject(KEY_MANIFEST_PARAMS);
                                        if (params != null && params.has(KEY_MANIFEST_PUSH_URL)) {
                                            String pushUrl = params.optString(KEY_MANIFEST_PUSH_URL);
                                            if (!TextUtils.isEmpty(pushUrl)) {
                                                return pushUrl;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any parse error only logs, and the URL built above is returned.
                        Logger.error(TAG, "parse pushUrl from Manifest fail : " + e);
                    }
                }
            }
        }
        return routerUrl;
    }

    /**
     * Public and called by every constructor. It resets the shared static bounds from this view's
     * density: density 3 gives 330px and 1830px.
     */
    public void initView() {
        float density = getResources().getDisplayMetrics().density;
        mTitleBarParamsY = (int) (110 * density);
        mButtonBarParamsY = (int) (610 * density);
        this.setOnItemLongClickListener(onLongClickListener);
        this.setOnItemClickListener(onItemClickListener);
        dragImageView = new ImageView(getContext());
        // The floating image starts detached, and its tag records that.
        dragImageView.setTag(DRAG_IMG_NOT_SHOW);
        dragImageViewParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Worked out from view-relative coordinates before branching; -1 means the finger is over
        // no item.
        int position = pointToPosition(x, y);

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Raw screen coordinates are saved because the long-press handler gets no event, and
            // it uses them to center the floating image on the press point.
            downRawX = (int) event.getRawX();
            downRawY = (int) event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && isViewOnDrag) {
            // Centers the floating image under the finger in screen coordinates.
            dragImageViewParams.x = (int) (event.getRawX() - dragImageView.getWidth() / 2);
            dragImageViewParams.y = (int) (event.getRawY() - dragImageView.getHeight() / 2);

            // Above the top bound the grid scrolls and the image is pinned to the bound. Past the
            // bottom bound it scrolls, but the image is not pinned.
            if (dragImageViewParams.y < mTitleBarParamsY) {
                int currentY = getScrollY();
                scrollListBy(currentY - SCROLL_ITEMS);
                dragImageViewParams.y = mTitleBarParamsY;
            } else if (dragImageViewParams.y > mButtonBarParamsY) {
                int currentY = getScrollY();
                scrollListBy(currentY + SCROLL_ITEMS);
            }

            windowManager.updateViewLayout(dragImageView, dragImageViewParams);

            // Swaps only when the finger enters a new item. For example, dragging from 2 over 3
            // and then 4 swaps 2 with 3, then 3 with 4.
            if (position != -1 && position != preDraggedOverPositon) {
                ((CardGridAdapter) getAdapter()).swapCards(this.preDraggedOverPositon, position);
                this.preDraggedOverPositon = position;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP && isViewOnDrag) {
            ((CardGridAdapter) getAdapter()).clearHiddenPosition();

            // Removes the floating window only if it is attached, since WindowManager.removeView
            // throws for a view it does not hold.
            if ((Integer) dragImageView.getTag() == DRAG_IMG_SHOW) {
                windowManager.removeView(dragImageView);
                dragImageView.setTag(DRAG_IMG_NOT_SHOW);
            }

            isViewOnDrag = false;
        }

        // Always passes the event on, so the grid's own scrolling, clicks and long presses still
        // run.
        return super.onTouchEvent(event);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, final long id) {
            // Items named "default" do nothing. Other cards are reported on every tap, but they
            // only open outside edit mode and when their status is 1.
            final JSONObject cardInfo = ((CardGridAdapter) getAdapter()).getCard(position);
            Intent targetIntent = new Intent(getContext(), DispatcherActivity.class);
            targetIntent.setClassName("com.vivo.hybrid", "com.vivo.hybrid.main.DispatcherActivity");
            if (!TextUtils.equals("default", cardInfo.optString("cardName"))) {
                final String cpPkg = cardInfo.optString("");
                final String cardId = cardInfo.optString("rpkCardPath");
                if (!((CardGridAdapter) getAdapter()).isEditMode()) {
                    int cardStatus = cardInfo.optInt("status");
                    // 点击服务卡片时, 打开卡片
                    Logger.info(TAG, "open cp quickapp :" + cpPkg);
                    if(cardStatus == 1) {
                        // The used-card record is written on a background executor, apart from the
                        // tap handling.
                        PlatformExecutors.background().post(() -> recordUsedCard(cardInfo));
                        targetIntent.setData(Uri.parse(getRouterUrl(cardInfo)));
                        Bundle dispatcherExtras = new Bundle();
                        dispatcherExtras.putInt("EXTRA_MODE", 4);
                        targetIntent.putExtras(dispatcherExtras);
                        // NEW_TASK lets startActivity work when the view's context is not an
                        // Activity.
                        targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(targetIntent);
                    } else {
                        Logger.warn(TAG, "card not available:" + cpPkg);
                    }
                }
                // Also runs for taps in edit mode and for unavailable cards.
                reportCpCardClick(getContext(), cpPkg, cardId);
            }
        }
        private void recordUsedCard(JSONObject cardInfo) {
            AtomicAppWidgetHandler.recordUsedCard(getContext(), cardInfo, true);
        }
    };

    private void reportCpCardClick(Context context, String cpPkg, String cardId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("source_pkg", "");
        params.put("source_type", "atomic_widget");
        params.put("rpk_package", cpPkg);
        params.put("card_id", cardId);
        StatisticsReporter.reportTrace(context, 1,
                "", params, true);
    }

    private AdapterView.OnItemLongClickListener onLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Logger.debug(TAG, "onItemLongClick :" + position + ", " + getCount());
            JSONObject cardInfo = ((CardGridAdapter) getAdapter()).getCard(position);
            if ("default".equals(cardInfo.optString("cardName"))) {
                Logger.debug(TAG, "onItemLongClick return:" + position);
                return true;
            }
            // The dragged card starts at its own position, so the first swap moves it from here.
            preDraggedOverPositon = position;
            // Clearing and then enabling the drawing cache makes getDrawingCache render the item
            // fresh.
            view.destroyDrawingCache();
            view.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
            dragImageViewParams.gravity = Gravity.TOP | Gravity.LEFT;
            // Scaled by AMP_FACTOR: a 200x300 item gives a 220x330 window centered on the press
            // point.
            dragImageViewParams.width = (int) (bitmap.getWidth() * AMP_FACTOR);
            dragImageViewParams.height = (int) (bitmap.getHeight() * AMP_FACTOR);
            dragImageViewParams.x = downRawX - dragImageViewParams.width / 2;
            dragImageViewParams.y = downRawY - dragImageViewParams.height / 2;
            // The window is not focusable or touchable, so touches pass through to the grid, which
            // keeps getting the move and up events that drive the drag.
            dragImageViewParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            dragImageViewParams.format = PixelFormat.TRANSLUCENT;
            dragImageViewParams.windowAnimations = 0;

            // Detaches any leftover floating image first, so addView is never called on a view
            // that is already attached.
            if ((Integer) dragImageView.getTag() == DRAG_IMG_SHOW) {
                windowManager.removeView(dragImageView);
                dragImageView.setTag(DRAG_IMG_NOT_SHOW);
            }

            dragImageView.setImageBitmap(bitmap);
            windowManager.addView(dragImageView, dragImageViewParams);
            dragImageView.setTag(DRAG_IMG_SHOW);

            // Starts the drag: move and up events are now handled, the adapter hides the original
            // item and edit mode blocks card opening on tap.
            isViewOnDrag = true;
            ((CardGridAdapter) getAdapter()).setHiddenPosition(position);
            ((CardGridAdapter) getAdapter()).setEditMode(true);
            return true;
        }
    };
}
