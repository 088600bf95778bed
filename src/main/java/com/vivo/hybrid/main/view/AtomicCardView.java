/*
 * Hosts one atomic card inside a desktop widget page. addCard reads the card JSON and does one of
 * three things: it inflates a static service-center layout whose areas open store pages, creates a
 * live card through CardClient, or shows an unavailable image that opens the card manager. The
 * view keeps a RESUMED, PAUSED or REMOVED state. pause swaps the content for a bitmap snapshot and
 * destroys the card, and resume rebuilds it with addCard. The created Card is kept as the view tag
 * so destroyCard can find it, and the refresh fields let CardClient updates through only after an
 * interval and while the view is visible.
 */
package com.vivo.hybrid.main.view;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.vivo.hybrid.R;
import com.vivo.hybrid.common.util.NetworkUtils;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.appwidget.ipc.AtomicWidgetManager;

import org.brivirel.card.api.Card;
import org.brivirel.card.api.CardListener;
import org.brivirel.card.api.CardMessageCallback;
import org.brivirel.card.sdk.CardClient;
import org.brivirel.common.utils.DisplayUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 原子卡片容器
 */
public class AtomicCardView extends RelativeLayout {
    private static final String TAG = "AtomicCard";

    /**
     * Lifecycle states held in mState. RESUMED is the starting state, and REMOVED is final because
     * resume needs PAUSED and pause needs RESUMED.
     */
    private static final int RESUMED = 0;
    private static final int PAUSED = 1;
    private static final int REMOVED = 2;
    /**
     * Values of the system setting current_desktop_layout. Under LAYOUT_4_6 a type 1 card is
     * scaled by sScaleSmall, and every other case uses sScaleNormal.
     */
    private static final int LAYOUT_4_6 = 1;
    private static final int LAYOUT_5_6 = 2;
    private static final int LAYOUT_5_7 = 3;
    private static final int LAYOUT_5_9 = 4;
    /**
     * JSON key that addCard writes into cardData and addChildCard reads back as the size factor of
     * a square card.
     */
    private static final String PARAMS_SCALE = "scale";
    private static final double sScaleSmall = 0.92;
    private static final double sScaleNormal = 1.0;


    private CardCallback callback;

    /**
     * Message code from the card that counts as a click; messageCallback ignores all other codes.
     */
    public static final int CLICK_EVENT = -2;
    private static final String SOURCE_TYPE_2X2 = "service_center_desktop22";
    private static final String SOURCE_TYPE_4X2 = "service_center_desktop42";
    /**
     * Load-parameter template; %s takes the source type chosen by generateLoadParams.
     */
    private static final String SRC_PARAMS = "/?__SRC__={packageName:com.vivo.hybrid,type:%s}";
    /**
     * Card description JSON. addCard adds the scale key to it, so every later toString() carries
     * that key.
     */
    private JSONObject cardData;
    private int mState = RESUMED;
    /**
     * Refresh intervals, compared in refreshRemainTime against elapsed whole seconds. The first is
     * used on mobile data and the second otherwise. A missing key leaves 0, which lets every
     * visible update through.
     */
    private long mRefreshInterval = 0;
    private long mRefreshIntervalWifi = 0;
    /**
     * Wall-clock millis of the last accepted refresh. 0 means none has been accepted yet, and
     * onUpdate then accepts without checking.
     */
    private long mRefreshTime = 0;
    /**
     * Page index of this card; the index passed to pause and resume is compared with it.
     */
    private int position;
    /**
     * Card size code. 1 selects the 2x2 variants. Any other value gets the 4x2 variants in addCard
     * and createIntent, but only 2 does so in generateLoadParams and setCardBackground.
     */
    private int type;

    /**
     * Installed on the live card in onCreated and cleared in destroyCard.
     */
    private CardMessageCallback messageCallback = (i, s) -> {
        if (i == CLICK_EVENT) {
            //点击事件上报
            AtomicWidgetManager.getInstance(getContext()).sendCard(cardData);
        }
    };


    /**
     * Content may be added after the constructor returns, since the default layouts inflate
     * asynchronously and live cards arrive through CardListener callbacks.
     */
    public AtomicCardView(Context context, JSONObject cardData, int type, int cardPosition, CardCallback callback) {
        super(context);
        this.cardData = cardData;
        this.type = type;
        this.position = cardPosition;
        this.callback = callback;
        addCard();
    }

    /**
     * Chooses content by widget_type and status: "default" inflates a local layout, "hybrid" or
     * status 1 asks CardClient for a live card, and anything else shows an unavailable image.
     * resume calls this again on a view that pause has left holding only the snapshot.
     */
    private void addCard() {
        final Context context = getContext();
        String category = cardData.optString("widget_type");
        if ("default".equals(category)) {
            //点击事件
            AsyncLayoutInflater inflate = new AsyncLayoutInflater(context);
            // Type 1 gets the 2x2 layout, where the whole view opens the store home; any other
            // type gets the 4x2 layout with five clickable areas.
            if (1 == type) {
                //2x2 card
                inflate.inflate(R.layout.atomic_app_widget_22_fos, null, new AsyncLayoutInflater.OnInflateFinishedListener() {
                    @Override
                    public void onInflateFinished(View view, int i, ViewGroup viewGroup) {
                        view.setOnClickListener(createDefaultPageListener(context));
                        // With no cardData the layout fills the view at index 0, and the view tag
                        // becomes null.
                        addChildCard(view, null, null);
                    }

                    private OnClickListener createDefaultPageListener(Context context) {
                        return v -> {
                            Logger.info(TAG, "click on default Page");
                            context.startActivity(createIntent(context, 0, null));
                        };
                    }
                });
            } else {
                inflate.inflate(R.layout.atomic_app_widget_42_fos, null, new AsyncLayoutInflater.OnInflateFinishedListener() {
                    @Override
                    public void onInflateFinished(View view, int i, ViewGroup viewGroup) {
                        // Each area is wired only when the id is found, so a layout missing one
                        // still works.
                        LinearLayout left = view.findViewById(R.id.left_part);
                        if (left != null) {
                            left.setOnClickListener(createLeftPartListener(context));
                        }
                        // Name 0 makes createIntent build the home page URL, the same as for the
                        // left part.
                        LinearLayout position1 = view.findViewById(R.id.position_1);
                        if (position1 != null) {
                            position1.setOnClickListener(createPosition1Listener(context));
                        }
                        LinearLayout position2 = view.findViewById(R.id.position_2);
                        if (position2 != null) {
                            position2.setOnClickListener(createPosition2Listener(context));
                        }
                        LinearLayout position3 = view.findViewById(R.id.position_3);
                        if (position3 != null) {
                            position3.setOnClickListener(createPosition3Listener(context));
                        }
                        LinearLayout position4 = view.findViewById(R.id.position_4);
                        if (position4 != null) {
                            position4.setOnClickListener(createPosition4Listener(context));
                        }
                        addChildCard(view, null, null);
                    }

                    private OnClickListener createLeftPartListener(Context context) {
                        return v -> {
                            Logger.info(TAG, "click on left part");
                            context.startActivity(createIntent(context, 0, null));
                        };
                    }

                    private OnClickListener createPosition1Listener(Context context) {
                        return v -> {
                            Logger.info(TAG, "click on position 1");
                            context.startActivity(createIntent(context, 0, null));
                        };
                    }

                    // Positions 2 to 4 pass a title resource and a category id, so createIntent
                    // builds the category list URL for that id.
                    private OnClickListener createPosition2Listener(Context context) {
                        return v -> {
                            Logger.info(TAG, "click on position 2");
                            context.startActivity(createIntent(context, R.string.service_center_game_title, "51"));
                        };
                    }

                    private OnClickListener createPosition3Listener(Context context) {
                        return v -> {
                            Logger.info(TAG, "click on position 3");
                            context.startActivity(createIntent(context, R.string.service_center_life_title, "7"));
                        };
                    }

                    private OnClickListener createPosition4Listener(Context context) {
                        return v -> {
                            Logger.info(TAG, "click on position 4");
                            context.startActivity(createIntent(context, R.string.service_center_video_title, "11"));
                        };
                    }
                });
            }
        } else {
            String category1 = cardData.optString("widget_type");
            int status = cardData.optInt("status");
            Logger.info(TAG, "AtomicCardData, onCardCreated category : " + category + ", status : " + status);
            String widgetName = cardData.optString("");
            String widgetPath = cardData.optString("rpkCardPath");
            // optLong falls back to optInt of the same key, so a missing or non-numeric value ends
            // as 0.
            mRefreshInterval = cardData.optLong("refreshDuration", cardData.optInt("refreshDuration"));
            mRefreshIntervalWifi = cardData.optLong("refreshDurationInWifi", cardData.optInt("refreshDurationInWifi"));
            //tag
            String tag = widgetName + "_" + widgetPath + "_" + type;
            // Reads the desktop layout setting, 0 when absent. For example, LAYOUT_4_6 with type 1
            // stores scale 0.92, and everything else stores 1.0.
            int layoutType = Settings.System.getInt(getContext().getContentResolver(), "current_desktop_layout",
                    0);
            try {
                if (layoutType == LAYOUT_4_6 && type == 1) {
                    cardData.putOpt(PARAMS_SCALE, sScaleSmall);
                } else {
                    cardData.putOpt(PARAMS_SCALE, sScaleNormal);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // CardClient is initialised and resumed before each createCard, because this branch
            // runs again on every resume.
            if ("hybrid".equals(category1) || status == 1) {
                CardClient.initWithDefaults(context, "", 999);
                CardClient.getInstance().resume();
                // These callbacks run later and read mState at that point, so a destroy issued
                // before creation finishes is honoured in onCreated.
                CardClient.getInstance().createCard(cardData.toString(), generateLoadParams(), "", new CardListener() {
                    @Override
                    public void onReloadStart() {

                    }

                    @Override
                    public void onReloadEnd() {

                    }

                    @Override
                    public void onFailed(int i) {
                        Logger.error(TAG, "AtomicCardData, onCardCreateFailed :" + widgetName + " , code :" + i + " pos : " + position);
                        // On failure the card is dropped from AtomicCardManager by type and JSON
                        // text. The failure code is then reported to AtomicWidgetManager in the
                        // same shape as a success report.
                        AtomicCardManager.getInstance().removeCard(type, cardData.toString());
                        JSONObject callback = new JSONObject();
                        try {

                            callback.put("", widgetName);
                            callback.put("rpkCardPath", widgetPath);
                            callback.put("cardSize", type);
                            callback.put("code", i);
                            callback.put("successCardInfo", cardData.toString());
                            AtomicWidgetManager.getInstance(context).addCard(callback);
                        } catch (Exception e) {
                            Logger.error(TAG, "create onFailed callback error : " + e);
                        }
                    }

                    @Override
                    public void onCreated(Card card) {
                        Logger.info(TAG, "AtomicCardData, onCardCreated : " + tag + " state : " + mState + " pos : " + position);
                        // destroy ran while the card was loading, so the card is put in the tag
                        // only so that destroyCard can release it; nothing is shown.
                        if (mState == REMOVED) {
                            setTag(card);
                            destroyCard();
                        } else {
                            card.setMessageCallback(messageCallback);
                            View content = card.getView();
                            // Passing cardData makes addChildCard build the blurred preview and
                            // dimming layers under the card.
                            addChildCard(content, card, cardData);
                            JSONObject callback = new JSONObject();
                            try {
                                callback.put("", widgetName);
                                callback.put("cardSize", type);
                                callback.put("rpkCardPath", widgetPath);
                                // 0 marks success; onFailed reports its failure code in this field
                                // instead.
                                callback.put("code", 0);
                                callback.put("successCardInfo", cardData.toString());
                                AtomicWidgetManager.getInstance(context).addCard(callback);
                            } catch (Exception e) {
                                Logger.error(TAG, "create callback error : " + e);
                            }
                            setCardBackground();
                        }
                    }

                    @Override
                    public boolean onUpdate() {
                        boolean isCanRefresh = true;
                        // Accepts the update and restarts the timer on the first call, or once the
                        // interval has passed while the view is visible; otherwise it returns
                        // false. Example: interval 300 s, last accepted 120 s ago, 180 s remain,
                        // so the result is false.
                        if (mRefreshTime == 0 || isCanRefresh()) {
                            resetRefreshTime();
                        } else {
                            isCanRefresh = false;
                        }
                        return isCanRefresh;
                    }
                });
            } else {
                //加载默认卡片，点击可跳转原子化卡片管理
                ImageView contentView = new ImageView(context);
                // Type 1 shows the 2x2 unavailable image, and any other type shows the 4x2 one.
                contentView.setImageResource(1 == type ? R.drawable.card_unavailable_image_22 : R.drawable.card_unavailable_image_42);
                // The String tag ends up as the view tag; destroyCard skips it because it is not a
                // Card.
                addChildCard(contentView, tag, null);
                contentView.setOnClickListener(v -> {
                    //点击事件跳转原子化管理页面
                    Logger.info(TAG, "click on unavailable card :" + tag);
                    Intent jump = new Intent();
                    if (1 == type) {
                        // These are the same actions AtomicCardViewPager puts in its deep
                        // shortcut, chosen by the same type rule.
                        jump.setAction("com.vivo.hybrid.ATOMIC_WIDGET_MANAGER_22");
                    } else {
                        jump.setAction("com.vivo.hybrid.ATOMIC_WIDGET_MANAGER_42");
                    }
                    jump.setClassName("com.vivo.hybrid", "com.vivo.hybrid.main.appwidget.ServiceCardManagerActivity");
                    jump.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(jump);

                });
            }
        }

    }

    /**
     * Type 2 gives SOURCE_TYPE_4X2 and every other value gives SOURCE_TYPE_2X2. For example, type
     * 2 returns the SRC_PARAMS string with service_center_desktop42 filled in.
     */
    public String generateLoadParams() {
        int cardType;
        if (type == 1) {
            cardType = 1;
        } else if (type == 2) {
            cardType = 2;
        } else {
            cardType = 1;
        }
        String sourceType = cardType != 2 ? SOURCE_TYPE_2X2 : SOURCE_TYPE_4X2;
        return String.format(SRC_PARAMS, sourceType);
    }

    /**
     * Only reached once a live card is shown; type 2 uses the 4x2 drawable and every other value
     * the default one.
     */
    private void setCardBackground() {
        if (1 == type) {
            setBackground(getContext().getDrawable(R.drawable.atomic_app_widget_background));
        } else if (2 == type) {
            setBackground(getContext().getDrawable(R.drawable.atomic_app_widget_background_4x2));
        } else {
            setBackground(getContext().getDrawable(R.drawable.atomic_app_widget_background));
        }
    }

    /**
     * Adds v and stores o as the view tag. With cardData it stacks three layers: a blurred
     * previewImage at index 0, an 8% black cover at index 1, and v centered at index 2. Without
     * cardData, v alone fills the view at index 0. Either way it schedules removal of the pause
     * snapshot.
     */
    private void addChildCard(View v, Object o, JSONObject cardData) {
        if (v != null) {
            if (cardData != null) {
                String url = cardData.optString("previewImage");
                Uri imageUri = Uri.parse(url);
                ImageRequest imageRequest = ImageRequestBuilder
                        .newBuilderWithSource(imageUri)
                        .setPostprocessor(new IterativeBoxBlurPostProcessor(10, 40))
                        .build();
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(imageUri)
                        .setImageRequest(imageRequest)
                        .build();
                SimpleDraweeView imageView = new SimpleDraweeView(getContext());
                imageView.setController(controller);
                this.addView(imageView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                //图标做一个暗色的效果
                ImageView coverView = new ImageView(getContext());
                coverView.setBackgroundColor(0xFF000000);
                coverView.setAlpha(0.08f);
                this.addView(coverView, 1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                Logger.info(TAG, "AtomicCardData, cardView : " + this + " addChildCard : " + v);
                LayoutParams cardViewLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                cardViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                int screenWidth = metrics.widthPixels;
                // cardSize comes from the card JSON, not from the type field, and defaults to 1.
                int cardSize = cardData.optInt("cardSize", 1);
                double scale = cardData.optDouble("scale");
                Logger.info(TAG, "AtomicCardData, width scale: " + scale);
                // Size 2 gives a 918 by 438 box scaled by screenWidth/1080; for example, a 720 px
                // screen gives 612 by 292. Other sizes give a square of
                // screenWidth/1080*438*scale; for example, 1080 px with scale 0.92 gives 402.
                if (cardSize == 2) {
                    float f = (float) screenWidth / 1080.0f;
                    cardViewLayoutParams.height = (int) (438.0F * f);
                    cardViewLayoutParams.width = (int) (918.0F * f);
                } else {
                    cardViewLayoutParams.width = cardViewLayoutParams.height = (int) (screenWidth / 1080.0f * 438.0f * scale);
                }
                // The tag holds the Card that destroyCard later releases.
                this.setTag(o);
                this.addView(v, 2, cardViewLayoutParams);
            } else {
                Logger.info(TAG, "AtomicCardData, cardView : " + this + " addChildCard : " + v);
                LayoutParams cardViewLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                this.setTag(o);
                this.addView(v, 0, cardViewLayoutParams);
            }
        }
        // An earlier pending removal is cancelled first, so the snapshot stays until 200 ms after
        // the most recent add.
        mHandelr.removeCallbacks(removeBkimg);
        mHandelr.postDelayed(removeBkimg, 200);
    }

    /**
     * Bound to the looper of the thread that creates the view; removeBkimg runs there.
     */
    Handler mHandelr = new Handler();

    /**
     * Removes the snapshot ImageView that pause tagged. findViewWithTag compares tags with equals,
     * so it finds nothing when no pause has happened.
     */
    Runnable removeBkimg = new Runnable() {
        @Override
        public void run() {
            View view = AtomicCardView.this.findViewWithTag("");
            if (view != null) {
                AtomicCardView.this.removeView(view);
            }
        }
    };

    /**
     * The state is set to REMOVED before the card is released, so a card still loading is
     * destroyed in onCreated instead of being shown.
     */
    public void destroy() {
        mState = REMOVED;
        destroyCard();
    }

    /**
     * Acts only on a Card held in the view tag. It clears the card's message callback, destroys
     * it, then clears the tag so that a second call does nothing. If destroy throws, the error is
     * logged and the tag stays set.
     */
    private void destroyCard() {
        if (getTag() instanceof Card) {
            try {
                Card card = (Card) getTag();
                card.setMessageCallback(null);
                card.destroy();
                Logger.debug(TAG, "card destroy");
                this.setTag(null);
            } catch (Exception e) {
                Logger.error(TAG, "removeCard error", e);
            }
        }
    }

    /**
     * Rebuilds only when pos equals this card's position and the card is paused. For example,
     * resume(3) reloads a paused card at position 3, and any other call is ignored.
     */
    public void resume(int pos) {
        if (pos == position && mState == PAUSED) {
            mState = RESUMED;
            addCard();
        }
    }

    /**
     * Acts only when a different position is given and the card is running. It draws child 0 into
     * a bitmap, destroys the card, clears all children and shows the bitmap until addChildCard
     * removes it after a resume.
     */
    public void pause(int pos) {
        if (pos != position && mState == RESUMED) {
            mState = PAUSED;
            ImageView contentView = new ImageView(getContext());
            // removeBkimg looks up the snapshot by this tag.
            contentView.setTag("");
            // 生成卡片的截图
            try {
                if (this.getChildCount() > 0) {
                    View childView = this.getChildAt(0);
                    Bitmap bitmap = null;
                    // On foldables without an extreme aspect ratio the bitmap has a fixed size:
                    // 115 dp square for type 1, otherwise 254 by 115 dp. Elsewhere it copies the
                    // child's current size.
                    if (SystemPropertiesUtils.isFoldable() && !SystemPropertiesUtils.isExtremeAspectRatio(getContext())) {
                        int height = DisplayUtil.dip2Pixel(getContext(), 115);//返回指定像素值dp对应的px单位值

                        if (type == 1) {
                            bitmap = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
                        } else {
                            int width = DisplayUtil.dip2Pixel(getContext(), 254);
                            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        }
                    } else {
                        // A child that has not been laid out has zero size, and
                        // Bitmap.createBitmap throws for it. The catch then leaves the ImageView
                        // empty, while the card is still destroyed below.
                        bitmap = Bitmap.createBitmap(childView.getWidth(), childView.getHeight(), Bitmap.Config.ARGB_8888);
                    }
                    Canvas canvas = new Canvas(bitmap);
                    childView.draw(canvas);
                    contentView.setImageBitmap(bitmap);
                }
            } catch (Exception e) {
                //ignore
            }
            destroyCard();
            this.removeAllViews();
            addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * getLocalVisibleRect returns false when the view is entirely off screen, so off-screen cards
     * never refresh.
     */
    private boolean isCanRefresh() {
        boolean isPassRefreshTime = refreshRemainTime() <= 0;
        boolean isVisible = getLocalVisibleRect(new Rect());
        return isPassRefreshTime && isVisible;
    }

    private void resetRefreshTime() {
        mRefreshTime = System.currentTimeMillis();
    }

    /**
     * Seconds until the next refresh may run: the interval for the current network minus whole
     * seconds since mRefreshTime. For example, interval 60 with 75 s elapsed gives -15, so a
     * refresh is due.
     */
    private long refreshRemainTime() {
        long diff = (System.currentTimeMillis() - mRefreshTime) / 1000;
        // When isMobileConnected returns false, the Wi-Fi interval applies.
        long timeInterval = NetworkUtils.isMobileConnected(getContext()) ? mRefreshInterval : mRefreshIntervalWifi;
        return timeInterval - diff;
    }

    //判断当前设备是否是锁屏状态
    public boolean isDeviceLock() {
        KeyguardManager mKeyguardManager = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
        return mKeyguardManager.isKeyguardLocked();
    }

    public int getPosition() {
        return position;
    }


    public interface CardCallback {
        //预留接口
    }

    //跳转至卡片商店首页或分类页
    private Intent createIntent(Context context, int name, String categories) {
        // Builds a launch intent for DispatcherActivity with a hap URL. Name 0 or an empty
        // category id gives the store home, with the 2x2 source for type 1 and the 4x2 source
        // otherwise. Other inputs give the category card list, always with the 4x2 source and
        // backUri /index. For example, the game title resource with "51" yields categoryId=51.
        Intent intent = new Intent();
        intent.setPackage("com.vivo.hybrid");
        intent.setClassName("com.vivo.hybrid", "com.vivo.hybrid.main.DispatcherActivity");
        String queryParams;
        if (name <= 0 || TextUtils.isEmpty(categories)) {
            queryParams = String.format("hap://app/com.vivo.service.center/home?__SRC__={packageName:com.vivo.hybrid,type:%s}", SOURCE_TYPE_4X2);
            if (1 == type) {
                queryParams = String.format("hap://app/com.vivo.service.center/home?__SRC__={packageName:com.vivo.hybrid,type:%s}", SOURCE_TYPE_2X2);

            }
            intent.setData(Uri.parse(queryParams));
        } else {
            String categoryName = context.getResources().getString(name);
            String param = "hap://app/com.vivo.service.center/cardlist?categoryName=%s&categoryId=%s&backUri=%s&__SRC__={packageName:com.vivo.hybrid,type:%s}";
            String indexPath = "/index";
            queryParams = String.format(param, categoryName, categories, indexPath, SOURCE_TYPE_4X2);
            intent.setData(Uri.parse(queryParams));
        }
        Bundle launchBundle = new Bundle();
        launchBundle.putInt("EXTRA_MODE", 4);
        intent.putExtras(launchBundle);
        // startActivity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

}
