/*
 * Hosts a horizontally paged set of cards inside a home-screen widget, with one page per card JSON
 * object. The host calls setWidgetId and initView through RemoteViews. initView asks
 * AtomicWidgetManager whether the card is enabled and then, on the main thread, either loads cards
 * through AtomicCardManager or registers this view with it. AtomicCardManager reports back through
 * the AtomicCardListener methods, and onUpdatePager builds the ViewPager and CardPageAdapter on
 * its first call and refreshes them on later calls. Attach and detach register and unregister the
 * view and clear the pages after a short delay, and swipe state decides whether the launcher is
 * asked to stop its own horizontal scrolling.
 */
package com.vivo.hybrid.main.view;

import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evmerel.widget.common.IVivoWidgetBase;
import com.vivo.hybrid.R;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.appwidget.ipc.AtomicWidgetManager;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.brivirel.card.sdk.CardClient;
import org.brivirel.vcard.common.a.MainThreadExecutor;
import org.brivirel.vcard.common.a.MainThreadTask;
import org.json.JSONObject;

@RemoteViews.RemoteView
public class AtomicAppWidgetRootView extends LinearLayout implements IVivoWidgetBase, AtomicCardManager.AtomicCardListener {
    protected static final String TAG = "AtomicAppWidgetRootView";
    private static final int STATE_CODE_ONACTIVE = 10;
    private static final int STATE_CODE_ONINACTIVE = 11;
    private static final int STATE_CODE_FOLDER_CHANGE = 500;
    /**
     * Set from getWidgetType in every constructor; it keys the card lists and callbacks in
     * AtomicCardManager and picks the provider in forbidSlide.
     */
    private final int mType;
    private Context mContext;
    private int mWidgetId;
    private CardPageAdapter mCardPageAdapter;
    private Handler mHandler = new Handler();
    /**
     * True while the last onPageScrolled call reported the pager between pages; it also becomes
     * the touch-intercept flag.
     */
    private boolean mSlideToEnd = false;
    /**
     * Page last selected, reapplied when onUpdatePager builds a new pager; -1 means none yet.
     */
    private int mSavedCurrentItem = -1;
    private AtomicCardViewPager mViewPager;
    /**
     * Registration that onAttachedToWindow defers until initView has finished; it is cleared after
     * running once, and hasInit marks that initView's result was handled.
     */
    private InitFinishCallback onInitFinish = null;
    private boolean hasInit = false;

    /**
     * Set by the folder-change command so the next detach keeps the callback and pages; every
     * attach resets it.
     */
    private boolean isFromFolderChange = false;

    private static final int DELAY_FOR_FREE = 10000;
    private MainThreadTask mDestroyFuture;
    /**
     * Posted 100 ms after a detach and removed on reattach, so a view detached and attached again
     * within that time keeps its pages; otherwise the pages are cleared and destroyed.
     */
    private Runnable detachedRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.debug(TAG, "detachedRunnable...: ");
            if (mDestroyFuture != null) {
                mDestroyFuture.cancel(false);
                mDestroyFuture = null;
            }
            if (mCardPageAdapter != null) {
                mCardPageAdapter.clearCards();
            }
        }
    };

    public AtomicAppWidgetRootView(Context context) {
        super(context);
        mContext = context;
        // getWidgetType is overridable, so a subclass chooses the type here before setup runs.
        mType = getWidgetType();
        setup();
    }

    protected int getActiveViewType() {
        return 0;
    }

    protected int getWidgetType() {
        return 1;
    }

    @Override
    public void updateWidgetId(int widgetId) {
    }

    @Override
    public String getWidgetDeepShortcutsData() {
        return null;
    }

    @Override
    public void onWidgetColorChange(String s, Bundle bundle) {
    }

    public AtomicAppWidgetRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mType = getWidgetType();
        setup();
    }

    public AtomicAppWidgetRootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mType = getWidgetType();
        setup();
    }

    public AtomicAppWidgetRootView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        mType = getWidgetType();
        setup();
    }

    private void setup() {
        // Runs in every constructor, so the manager is initialized before this view's lifecycle
        // callbacks call getInstance.
        AtomicCardManager.init(mContext);
    }

    @Override
    protected void onAttachedToWindow() {
        isFromFolderChange = false;
        Logger.debug(TAG, "onAttachedToWindow : " + this);
        super.onAttachedToWindow();
        // Cancels the pending clear from a recent detach so the existing pages survive.
        mHandler.removeCallbacks(detachedRunnable);
        // Until initView has finished, the same addCallback and updatePage calls are stored in
        // onInitFinish and run from initView instead.
        if (hasInit) {
            AtomicCardManager mInstance = AtomicCardManager
                    .getInstance();
            if (mInstance != null) {
                if (mInstance != null) {
                    mInstance.addCallback(mType, this);
                    mInstance.updatePage(mType, this);
                }
            }
        } else {
            onInitFinish = new InitFinishCallback() {
                @Override
                public void onFinish() {
                    AtomicCardManager mInstance = AtomicCardManager
                            .getInstance();
                    if (mInstance != null) {
                        if (mInstance != null) {
                            mInstance.addCallback(mType, AtomicAppWidgetRootView.this);
                            mInstance.updatePage(mType, AtomicAppWidgetRootView.this);
                        }
                    }
                }
            };
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        Logger.debug(TAG, "onDetachedFromWindow : " + this);
        // A detach caused by a folder change leaves registration and pages untouched.
        if (isFromFolderChange) {
        } else {
            AtomicCardManager mInstance = AtomicCardManager
                    .getInstance();
            if (mInstance != null) {
                mInstance.removeCallback(mType, this);
            }
            mHandler.postDelayed(detachedRunnable, 100);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Logger.debug(TAG, "onFinishInflate...: " + this);
    }

    @RemotableViewMethod
    public void initView(final String cardData) {
        Logger.debug(TAG, "initView ...  " + this + " " + cardData);

        // The enable result arrives asynchronously. The work below is handed to MainThreadExecutor.submit.
        AtomicWidgetManager.getInstance(this.getContext()).requestEnable(mWidgetId, new AtomicWidgetManager.EnableCallback() {
            @Override
            public void onEnabled(final boolean enabled) {
                Logger.debug(TAG, "initView enableCard :" + enabled);
                // Running on the main thread puts the card setup and the hasInit and onInitFinish
                // updates on the thread where onAttachedToWindow reads them.
                MainThreadExecutor.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        AtomicCardManager mInstance = AtomicCardManager
                                .getInstance();

                        if (enabled) {
                            if (mInstance != null) {
                                // If the manager already holds cards for this type, the view joins
                                // them; otherwise initCards loads them from cardData.
                                if (AtomicCardManager.getCards(mType).size() > 0) {
                                    mInstance.addCallback(mType, AtomicAppWidgetRootView.this);
                                    mInstance.updatePage(mType, AtomicAppWidgetRootView.this);
                                } else
                                    mInstance.initCards(mType, cardData);
                            }
                        } else {
                            try {
                                // When the card is not enabled, cards are initialized from the
                                // text of a new empty JSONObject instead of cardData, and any
                                // failure is only logged.
                                JSONObject cardDataJson = new JSONObject();

                                mInstance.initCards(mType, cardDataJson.toString());
                            } catch (Exception e) {
                                Logger.e(TAG, "requestEnableCard result " + enabled);
                            }
                        }

                        // hasInit is set before the deferred callback runs, so a later attach
                        // registers directly instead of deferring again.
                        hasInit = true;
                        if (null != onInitFinish) {
                            onInitFinish.onFinish();
                            onInitFinish = null;
                        }

                    }
                });
            }
        });


    }

    @RemotableViewMethod
    public void setWidgetId(int id) {
        Logger.debug(TAG, "setWidgetId ... " + id);
        // initView passes this id to requestEnable and forbidSlide puts it in its bundle, so it
        // must be set before those run to carry the right id.
        mWidgetId = id;
    }

    /**
     * Returns true when AtomicCardManager is absent so the caller still updates; otherwise
     * compareCards decides. The caller must ensure mCardPageAdapter is non-null, as onCardUpdate
     * does.
     */
    private boolean isDatasChanged(CopyOnWriteArrayList<JSONObject> cards) {
        boolean changed = false;
        AtomicCardManager mInstance = AtomicCardManager
                .getInstance();
        if (mInstance != null) {
            changed = mInstance.compareCards(
                    mType,
                    mCardPageAdapter.getCards(),
                    cards);
        } else
            changed = true;

        return changed;
    }

    @Override
    public void onUpdatePager(CopyOnWriteArrayList<JSONObject> cards, boolean force) {
        boolean changed = true;
        try {
            Logger.debug(TAG, "onUpdatePager " + this);
            if (mCardPageAdapter != null) {
                AtomicCardManager mInstance = AtomicCardManager
                        .getInstance();
                if (mInstance != null) {
                    Logger.debug(TAG, "mCardPageAdapter onUpdatePager ...: ");
                    // force skips the comparison; if the manager is absent, nothing is updated.
                    changed = force || mInstance.compareCards(
                            mType,
                            mCardPageAdapter.getCards(),
                            cards);
                    if (changed) {
                        Logger.debug(TAG, "cards changed");
                        mCardPageAdapter.updateCards(cards);
                    }
                }
            } else {
                Logger.debug(TAG, "onUpdatePager mCardData ...: " + cards);
                // The first call builds the pager: it needs the inflated card_viewpager and an
                // adapter seeded with this card list.
                mViewPager = (AtomicCardViewPager) findViewById(com.vivo.hybrid.R.id.card_viewpager);
                mViewPager.setType(mType);
                mCardPageAdapter = new CardPageAdapter(cards, mType);
                // Keeps one page on each side of the current one alive.
                mViewPager.setOffscreenPageLimit(1);
                mViewPager.setAdapter(mCardPageAdapter);
                mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // forbidSlide fires only when this call and the previous one both report
                        // zero offset. During a normal swipe the offsets are nonzero, so
                        // mSlideToEnd becomes true, and the final zero call is skipped while it
                        // clears the flag.
                        if (positionOffset == 0 && positionOffsetPixels == 0
                                && !mSlideToEnd) {
                            forbidSlide();
                        }
                        mSlideToEnd = positionOffset != 0 || positionOffsetPixels != 0;
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Stored so a rebuilt pager can return to it; every live card view is then
                        // told which page is selected.
                        mSavedCurrentItem = position;
                        if (mCardPageAdapter != null)
                            mCardPageAdapter.resumeCards(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
                if (mSavedCurrentItem != -1) {
                    mViewPager.setCurrentItem(mSavedCurrentItem);
                }
            }

        } catch (Exception e) {
            Logger.e(TAG, "updatePager error :" + e);
        }

    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // The caller's argument is ignored: parents are asked not to intercept only while
        // mSlideToEnd says a swipe is in progress.
        super.requestDisallowInterceptTouchEvent(mSlideToEnd);
    }

    @Override
    public void onWidgetStateChange(int stateCode, Bundle extra) {
        Logger.debug(TAG, "onWidgetStateChange:" + stateCode + " , widget :" + this);
        // Both calls go to the shared CardClient instance, and no widget id is passed.
        if (stateCode == STATE_CODE_ONACTIVE) {
            CardClient.getInstance().resume();
        } else if (stateCode == STATE_CODE_ONINACTIVE) {
            CardClient.getInstance().pause();
        }
    }

    @Override
    public void onCommandToWidgetExtra(int commandCode, Bundle extra) {
        Logger.debug(TAG, "onCommandToWidgetExtra:" + commandCode);
        // This only marks the next detach; onDetachedFromWindow reads the flag.
        if (commandCode == STATE_CODE_FOLDER_CHANGE) {
            isFromFolderChange = true;
        }
    }

    @Override
    public void onAddCard(CopyOnWriteArrayList<JSONObject> cards) {
        Logger.debug(TAG, "onAddCard " + this + " " + cards);
        if (mCardPageAdapter != null){
            mCardPageAdapter.updateCards(cards);
            // After new cards arrive the pager jumps back to the first page.
            mViewPager.setCurrentItem(0);
        }
    }

    @Override
    public void onRemoveCard(CopyOnWriteArrayList<JSONObject> cards) {
        Logger.debug(TAG, "onRemoveCard " + this + " " + cards);
        // Removal updates directly, without the comparison that onCardUpdate makes.
        if (mCardPageAdapter != null)
            mCardPageAdapter.updateCards(cards);

    }

    @Override
    public void onCardUpdate(CopyOnWriteArrayList<JSONObject> cards) {
        Logger.debug(TAG, "onCardUpdate " + this + " " + cards);
        if (mCardPageAdapter != null) {
            boolean changed = isDatasChanged(cards);
            if (changed)
                mCardPageAdapter.updateCards(cards);
            else
                Logger.debug(TAG, "cards unchanged");
        }
    }

    public AppWidgetHostView getLauncherAppWidgetHostView(View view) {
        View itemView = view;
        if (itemView != null) {
            // Walks up the parent chain until an AppWidgetHostView is found, and returns null once
            // a parent is not a View.
            while (itemView.getParent() instanceof View) {
                itemView = (View) itemView.getParent();
                if (itemView instanceof AppWidgetHostView) {
                    return (AppWidgetHostView) itemView;
                }
                if (itemView == null) {
                    return null;
                }
            }

        }

        return null;
    }

    /**
     * 反射取对应类的对应方法
     */
    public Method reflectMethod(Class clsName, String methodName, Class<?>... parameterTypes) {
        // A null class or empty name returns null before any reflection.
        if (clsName == null || TextUtils.isEmpty(methodName)) {
            return null;
        }
        try {
            // getDeclaredMethod searches only methods declared by this exact class, not inherited
            // ones; a failed lookup is logged and yields null.
            Method method = clsName.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Exception e) {
            Logger.debug(TAG, e.getMessage());
        }
        return null;
    }

    private void forbidSlide() {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("widgetId", mWidgetId);
            bundle.putBoolean("horizontal_intercepted", true);
            // Type 1 and type 2 each name their own widget component as provider; any other type
            // sends no provider.
            if (mType == 1) {
                String provider = new ComponentName("com.vivo.hybrid", "com.vivo.hybrid.main.appwidget.AtomicAppWidget22").flattenToString();
                bundle.putString("provider", provider);
            } else if (mType == 2) {
                String provider = new ComponentName("com.vivo.hybrid", "com.vivo.hybrid.main.appwidget.AtomicAppWidget42").flattenToString();
                bundle.putString("provider", provider);
            }
            // The command is looked up and invoked by reflection on the nearest host view above
            // this one; any exception is logged and the request is dropped.
            AppWidgetHostView hostView = this.getLauncherAppWidgetHostView(this);
            Method method = reflectMethod(hostView.getClass(), "onCommandToLauncherExtra", int.class, Bundle.class);
            int STATE_FORBID_SLIDE = 200;
            method.invoke(hostView, STATE_FORBID_SLIDE, bundle);
        } catch (Exception e) {
            Logger.e(TAG, "forbidSlide error :" + e);
        }
    }

    /**
     * Single-use hook that onAttachedToWindow stores and initView runs.
     */
    interface InitFinishCallback {
        void onFinish();
    }

    /**
     * Pager adapter whose page objects are the AtomicCardView instances themselves; cards holds
     * its own copy of the card list, and cardViews holds the views currently instantiated.
     */
    static class CardPageAdapter extends PagerAdapter implements AtomicCardView.CardCallback {
        private CopyOnWriteArrayList<JSONObject> cards = new CopyOnWriteArrayList<>();
        private Vector<AtomicCardView> cardViews = new Vector<>();
        private int widgetType;

        /**
         * Copies the given list, so later changes to the caller's list do not change the pages.
         */
        public CardPageAdapter(CopyOnWriteArrayList<JSONObject> cards, int widgetType) {
            this.cards.clear();
            this.cards.addAll(cards);
            this.widgetType = widgetType;
        }

        /**
         * Passes the selected position to every instantiated view, not just the view on that page.
         */
        public void resumeCards(int position) {
            for (int i = 0; i < cardViews.size(); i++) {
                cardViews.get(i).resume(position);
            }
        }

        @Override
        public int getCount() {
            return cards.size();
        }

        public void updateCards(CopyOnWriteArrayList<JSONObject> cards) {
            // The incoming list is copied first because it may be this adapter's own list, which
            // getCards hands out and clear would empty. Since getItemPosition returns
            // POSITION_NONE, the notify after clearing destroys all pages, and the second notify
            // rebuilds them from the new list.
            CopyOnWriteArrayList<JSONObject> cards3 = new CopyOnWriteArrayList<JSONObject>();
            cards3.addAll(cards);
            this.cards.clear();
            notifyDataSetChanged();
            this.cards.addAll(cards3);
            notifyDataSetChanged();
        }

        public CopyOnWriteArrayList<JSONObject> getCards() {
            return cards;
        }

        /**
         * The notify makes the pager destroy each page, which calls destroy on its card view.
         */
        public void clearCards() {
            if (cards != null) {
                cards.clear();
                notifyDataSetChanged();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Logger.debug(TAG, "instantiateItem:" + position);
            Context context = container.getContext();
            // Each new page builds a fresh AtomicCardView from the card JSON at that position,
            // with this adapter as its callback.
            JSONObject json = cards.get(position);
            AtomicCardView view = new AtomicCardView(context, json, widgetType, position, this);
            container.addView(view, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            cardViews.add(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Logger.debug(TAG, "destroyItem :" + position);
            if (object instanceof AtomicCardView) {
                AtomicCardView view = (AtomicCardView) object;
                view.destroy();
                // Dropping the view here keeps resumeCards from reaching destroyed views.
                cardViews.remove(object);
            }
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Every notifyDataSetChanged therefore recreates all pages instead of keeping matching
            // ones.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (object);
        }

    }

}
