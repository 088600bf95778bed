/*
 * Base FragmentActivity for settings screens that host one SettingsFragment and add a toolbar,
 * night-mode theming, a fast scrollbar and, from ROM version 15, a blurred title bar. onCreate
 * rejects callers that are not preinstalled apps, then caches romVersion and applies night mode
 * before super.onCreate. A subclass is expected to call setupToolbar, which sets the content view,
 * and then addPreferencesFromResource, which puts the fragment into R.id.container_fragment.
 * getPreferenceScreen, findPreference and the scroll listeners all read the fragment and toolbar
 * stored by those calls. onResumeFragments and onResume attach the scrollbar and the blur listener
 * once the fragment's list exists, each guarded so it is added only once.
 */
package com.vivo.hybrid.main.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.preference.VPreference;
import com.torviria.core.shape.ReflectUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.core.shape.BlurHelper;
import com.torviria.core.shape.NightModeUtils;
import com.torviria.core.shape.RomVersionUtils;
import com.torviria.core.blur.BlurProgressListener;
import com.torviria.core.blur.RecyclerViewScrollBlur;
import com.torviria.widget.recyclerview.VRecyclerView;
import com.torviria.widget.responsive.ResponsiveHelper;
import com.torviria.widget.responsive.ResponsiveState;
import com.torviria.widget.scrollbar.FastScrollbar;
import com.torviria.widget.scrollbar.FastScrollbarBuilder;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.hybrid.R;
import com.vivo.hybrid.common.util.FontUtils;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.main.settings.SettingsFragment;
import com.vivo.hybrid.main.view.ListFooterPreference;
import com.vivo.hybrid.ui.StatusBarUtils;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;
import com.vivo.springkit.nestedScroll.NestedScrollListener;

import org.brivirel.launch.LaunchHelper;
import org.brivirel.runtime.NightModeHelper;

public class PreferenceActivityCompat extends FragmentActivity {
    /**
     * Above API 32 (S_V2) this holds the first package name; otherwise it holds the platform's
     * com.android.systemui.
     */
    protected static final String systemUiPackage = Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2 ?
        "com.vivo.systemuiplugin" : "com.android.systemui";
    protected ResponsiveState responsiveLayout;

    /**
     * Set in onCreate before applyNightMode, which also reads it. Thresholds 9 and 15 gate the
     * card background and the ROM 15 styling.
     */
    public float romVersion;
    protected int nightModeType;
    /**
     * Passed as the style to both StatusBarUtils calls in onCreate.
     */
    protected int windowStyle;
    protected boolean isNightMode;

    /**
     * Set to true in onCreate only when the ROM version is at least 9 and the API level is at
     * least 28.
     */
    protected boolean useCardBackground = false;
    private SettingsFragment preferenceFragment;
    /**
     * Starts true, and is set true again when request 18888 returns result 10.
     */
    public boolean needRefresh = true;
    /**
     * Non-null once setupBlurScroll has attached its listener, which keeps later onResume calls
     * from adding another.
     */
    private RecyclerView.OnScrollListener toolbarBlurListener;
    /**
     * The list that last received a scrollbar, so repeated onResumeFragments calls for the same
     * list do nothing.
     */
    private RecyclerView scrollBarListView;
    /**
     * Blur state as it was before onCreate forces blur on.
     */
    private boolean hasBlur = false;
    private ViewGroup rootGroup;
    /**
     * Assigned only by setupToolbar, on API 23 and later. The list scroll listener and
     * setupBlurScroll dereference it.
     */
    public VToolbar toolbar;

    /**
     * Needs the fragment from addPreferenceFragment, because getPreferenceScreen dereferences it.
     */
    public final boolean isCardStyle() {
        // Reads the ROM version afresh instead of using the cached field. It needs version 15 or
        // later, the VPreference card flag, and a false isSpecialOs.
        return RomVersionUtils.getRomVersion(this) >= 15 && VPreference.cardStyleEnabled && !ReflectUtils.isSpecialOs();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Callers whose package is not preinstalled get a finished activity; super.onCreate still
        // runs first because the platform requires it.
        if (!PackageUtils2.isPreinstalledApp(this, com.vivo.hybrid.game.runtime.platform.utils.ActivityUtils.getCallingPackage(this))) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        // Must be set before applyNightMode below, which reads it to colour the system bars.
        romVersion = RomVersionUtils.getRomVersion(this);
        // Must come before any content is added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);/* 屏蔽标题 */
        nightModeType = NightModeHelper.getNightModeType();
        if (getIntent() != null) {
            // The intent extra overrides the helper's value; when the extra is absent, the
            // helper's value is used again.
            nightModeType = getIntent().getIntExtra("night_mode_type", NightModeHelper.getNightModeType());
        }
        // Runs before super.onCreate, so the chosen theme and night uiMode are already on the
        // resources when views are inflated.
        applyNightMode(NightModeHelper.resolveNightModeFlag(nightModeType));
        if (romVersion >= 9 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            useCardBackground = true;
        }
        super.onCreate(savedInstanceState);
        setTitle(" ");
        if (romVersion >= 15) {
            // Captured before the next line forces blur on.
            hasBlur = BlurHelper.isBlurEnabled();
            // 标题模糊/状态栏模糊
            BlurHelper.setBlurEnabled(true);
            BlurHelper.setStatusBarBlurEnabled(true);
            responsiveLayout = ResponsiveHelper.getResponsiveState(this);
            // Read after applyNightMode has changed the resources, so it reflects the requested
            // mode.
            isNightMode = NightModeUtils.isNightMode(this);
            StatusBarUtils.setStatusBarStyle(this, getWindow(), windowStyle,
                isNightMode);
            StatusBarUtils.updateStatusBarStyle(this, getWindow(), windowStyle, isNightMode,
                    getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume. setupBlurScroll returns early while the list is missing and does
        // nothing once its listener exists.
        if (romVersion >= 15) {
            // 模糊修正
            setupBlurScroll();
        }
    }

    /**
     * Maps the type to a uiMode and a theme: -1 keeps the application's current night bits, 2
     * forces night, and any other value forces day. Below API 28 the type is ignored and the day
     * theme is set.
     */
    protected void applyNightMode(int nightModeType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // A copy of the application configuration, so the update below changes only this
            // activity's resources.
            final Configuration configuration = new Configuration(getApplicationContext().getResources().getConfiguration());
            int targetNightUiMode;
            if (nightModeType == -1) {
                targetNightUiMode = configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
            } else if (nightModeType == 2) {
                targetNightUiMode = Configuration.UI_MODE_NIGHT_YES;
            } else {
                targetNightUiMode = Configuration.UI_MODE_NIGHT_NO;
            }

            int currentNightUiMode = configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
            // When the target already matches, as it always does for -1, no update is made.
            if (currentNightUiMode != targetNightUiMode) {
                // apply the requested night mode to this activity's resources
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // Clears only the night bits and ORs in the target, keeping the rest of uiMode.
                // For type 2, a uiMode of 0x11 (normal type, night no) becomes 0x21.
                configuration.uiMode = (configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) |
                    targetNightUiMode;
                getResources().updateConfiguration(configuration, dm);
            }
            // The theme follows the target, not the configuration the activity started with.
            if (targetNightUiMode
                    == Configuration.UI_MODE_NIGHT_YES) {
                setTheme(R.style.SettingsNightTheme);
            } else {
                setTheme(R.style.SettingsTheme);
            }
            // On ROM 15, the status and navigation bars take the card background colour, the same
            // one setupToolbar gives the root view.
            if (romVersion >= 15.0f) {
                int color = getColor(R.color.preference_card_background_rom15_0);
                getWindow().setStatusBarColor(color);
                getWindow().setNavigationBarColor(color);
            }
        } else {
            setTheme(R.style.SettingsTheme);
        }
    }

    /**
     * Sets the content view, then wires the title view found inside R.id.ceil. The layout must
     * contain R.id.ceil, which is dereferenced without a check. Without a titleView nothing else
     * is wired and toolbar stays null.
     */
    protected void setupToolbar(CharSequence title) {
        setContentView(useCustomLayout() ? getLayoutResId() : R.layout.activity_preference_compat_layout);
        rootGroup = findViewById(R.id.ceil);
        View titleView = rootGroup.findViewById(R.id.titleView);
        if (titleView == null) {
            return;
        }
        if (romVersion >= 15) {
            rootGroup.setBackgroundResource(R.color.preference_card_background_rom15_0);
        }
        View.OnClickListener backClickListener = this::onBackClicked;
        View.OnClickListener titleClickListener = this::onTitleClick;
        // Below API 23 the title view holds a plain text title and back button; from API 23 on it
        // is cast to VToolbar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            TextView textTitle = titleView.findViewById(R.id.text_title);
            View back = titleView.findViewById(R.id.btn_back);
            textTitle.setText(title);
            textTitle.setTypeface(FontUtils.getTypeface(this, 65, 0));
            textTitle.setOnClickListener(titleClickListener);
            back.setOnClickListener(backClickListener);
        } else {
            toolbar = (VToolbar) titleView;
            toolbar.setNavigationIcon(3859);
            // A null title leaves the toolbar's title and its styling untouched.
            if (title != null) {
                toolbar.setTitle(title);
                toolbar.showInCenter(false);
                toolbar.setTitleTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                toolbar.setTitleTypeface(FontUtils.getTypeface(this, 75, 0));
            }
            toolbar.setNavigationOnClickListener(backClickListener);
            toolbar.setOnTitleClickListener(titleClickListener);
            toolbar.getTitleTextView();
            toolbar.getNavButtonView();
            // An observer is used because the fragment's list may not exist yet when setupToolbar
            // runs. Each lifecycle event retries until getListView returns a list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                getLifecycle().addObserver(new LifecycleEventObserver() {
                    @Override
                    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                        RecyclerView mRecyclerView = getListView();
                        if (mRecyclerView == null) {
                            return;
                        }
                        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                                // Shadows the field and uses the ROM 15 threshold, not the field's
                                // ROM 9 one.
                                boolean useCardBackground = romVersion >= 15;
                                // Assumes a LinearLayoutManager. A first fully visible position
                                // above 0 means the list has scrolled past its first row. The
                                // title divider then shows and, on ROM 15, a footer keyed
                                // list_footer_pref is appended unless already present, so repeated
                                // scroll events add at most one.
                                if (((LinearLayoutManager) recyclerView.getLayoutManager()).
                                        findFirstCompletelyVisibleItemPosition() > 0) {
                                    toolbar.setTitleDividerVisibility(true);
                                    if (useCardBackground) {
                                        Preference footer;
                                        if ((footer = getPreferenceScreen().findPreference("list_footer_pref")) == null) {
                                            // add footer
                                            footer = new ListFooterPreference(recyclerView.getContext());
                                            footer.setKey("list_footer_pref");
                                            getPreferenceScreen().addPreference(footer);
                                        }
                                    }
                                } else {
                                    // Back at the top, the footer is removed again and the divider
                                    // hidden.
                                    if (useCardBackground) {
                                        getPreferenceScreen().removePreferenceRecursively("list_footer_pref");
                                    }
                                    toolbar.setTitleDividerVisibility(false);
                                }
                            }
                        });
                        // Removing itself stops the scroll listener being added again on every
                        // later lifecycle event.
                        getLifecycle().removeObserver(this); // remove self
                    }
                });
            }
        }
    }

    private void onBackClicked(View v) {
        // Skips finish when the activity is already finishing or destroyed, as after a quick
        // second tap.
        if (!isFinishing() && !isDestroyed()) {
            finish();
        }
    }

    private void onTitleClick(View v) {
        RecyclerView listView = getListView();
        if (listView != null) {
            // A title tap scrolls the list back to its first row.
            listView.smoothScrollToPosition(0);
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // The list exists only once the fragment's view is created, so it is looked up here rather
        // than in onCreate.
        RecyclerView listView = getListView();
        if (listView != null) {
            // With no item animator, rows such as the footer appear and vanish without animation.
            listView.setItemAnimator(null);
        }

        // Also covers null, since null is not an instance of VRecyclerView.
        setupScrollBar(listView);
    }

    private void setupScrollBar(RecyclerView listView) {
        if (!(listView instanceof VRecyclerView)) {
            return;
        }
        // Same list as last time: the scrollbar and nested listener are already in place.
        if (scrollBarListView == listView) {
            return;
        }
        scrollBarListView = listView;
        VRecyclerView vListView = (VRecyclerView) listView;
        // The platform scroll bar is turned off, so only the FastScrollbar is drawn.
        vListView.setVerticalScrollBarEnabled(false);
        NestedScrollLayout nestedScrollLayout = findViewById(R.id.toolbar_recycler_view_nested_layout_container);
        FastScrollbar scrollBar = createScrollBar(vListView);
        scrollBar.setEnabled(true);
        // Posted, so visibility is set after the current message on the list's queue.
        listView.post(() -> showScrollBar(scrollBar));
        // The nested scroll layout reports its spring offset, which moves the scrollbar along with
        // the overscroll. The other callbacks are left empty.
        nestedScrollLayout.setNestedListener(new NestedScrollListener() {
            @Override
            public void onScrollStart() {
            }

            @Override
            public void onScrollOffset(float offset) {
                scrollBar.setOffset(offset);
            }

            @Override
            public void onScrollEnd() {
            }

            @Override
            public void onScrollCancel() {
            }

            @Override
            public void onNestedScrolled(View child, int dx, int dy, int oldScrollX, int oldScrollY) {
            }
        });
    }

    private static void showScrollBar(FastScrollbar scrollBar) {
        scrollBar.setAlwaysVisible(true);
    }

    @NonNull
    private FastScrollbar createScrollBar(@NonNull RecyclerView listView) {
        return new FastScrollbarBuilder(listView)
                .setThumbInsets(0, 0, 0, 0)
                .applyDefaults()
                .build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 18888 finishes this screen on any result other than 10; result 10 keeps it open
        // and sets needRefresh.
        if (requestCode == 18888) {
            if (resultCode != 10) {
                finish();
            } else {
                needRefresh = true;
            }
        }
    }

    /**
     * With attached true, the fragment already in the manager under tag is reused, as after a
     * recreation; otherwise a new one is added to R.id.container_fragment. commitNow runs the
     * transaction synchronously, so the fragment exists before preferences are added on the last
     * line. A content view holding that container must already be set.
     */
    protected void addPreferenceFragment(boolean attached, String tag,
                                         int resId) {
        if (attached) {
            preferenceFragment = (SettingsFragment) getSupportFragmentManager()
                    .findFragmentByTag(tag);
        } else {
            preferenceFragment = new SettingsFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container_fragment, preferenceFragment, tag)
                    .commitNow();
        }
        preferenceFragment.addPreferencesFromResource(resId);
    }

    /**
     * Null until addPreferenceFragment has run.
     */
    protected SettingsFragment getPreferenceFragment() {
        return preferenceFragment;
    }

    protected <P extends Preference> P findPreferenceByKey(String key) {
        // Like getPreferenceScreen below, this throws before addPreferenceFragment has stored a
        // fragment; getListView returns null in that case instead.
        return getPreferenceFragment().getPreferenceManager().findPreference(key);
    }

    /**
     * The PreferenceActivity forms the older screens call: the preferences go into this
     * activity's fragment, tagged with the activity's name.
     */
    protected void addPreferencesFromResource(int resId) {
        // Using the simple class name as the tag lets a recreated activity find its restored
        // fragment and reuse it instead of adding a second one.
        String tag = getClass().getSimpleName();
        addPreferenceFragment(getSupportFragmentManager().findFragmentByTag(tag) != null, tag, resId);
    }

    protected <P extends Preference> P findPreference(String key) {
        return findPreferenceByKey(key);
    }

    protected PreferenceScreen getPreferenceScreen() {
        return getPreferenceFragment().getPreferenceScreen();
    }

    protected RecyclerView getListView() {
        SettingsFragment f = getPreferenceFragment();
        return f != null ? f.getListView() : null;
    }

    /**
     * Adds a hidden empty-state view over the content and keeps it in step with the adapter. It is
     * shown when the item count is at most visibleThreshold and hidden otherwise; with
     * hideContentView, the fragment view is hidden while it shows. Needs the fragment, its view
     * and its list adapter to exist.
     */
    protected void showNotContentView(String tip, boolean hideContentView, int visibleThreshold) {
        // A second call returns here when a view with id not_content_layout is already present.
        if (findViewById(R.id.not_content_layout) != null) {
            return;
        }
        ViewGroup rootView = findViewById(android.R.id.content);
        // Inflated against the content root for its layout params but attached by hand, starting
        // hidden.
        final View notContentView = getLayoutInflater().inflate(R.layout.not_content_preference, rootView, false);
        notContentView.setVisibility(View.GONE);
        if (romVersion >= 15) {
            ImageView iv = notContentView.findViewById(R.id.imageView);
            iv.setImageResource(R.drawable.not_content_rom15);
        }
        ((TextView) notContentView.findViewById(R.id.no_text)).setText(tip);
        rootView.addView(notContentView);

        final SettingsFragment fragment = getPreferenceFragment();
        final View contentView = fragment.getView();
        final RecyclerView.Adapter adapter = fragment.getListView().getAdapter();
        // Only onChanged is overridden, so only whole-data change notifications re-check the
        // count; the item-range callbacks keep their empty defaults.
        RecyclerView.AdapterDataObserver notContentChecker = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                boolean showNotContent = false;
                // With visibleThreshold 1, a single item shows the empty view and two items hide
                // it.
                if (adapter.getItemCount() <= visibleThreshold) {
                    showNotContentView();
                    showNotContent = true;
                } else {
                    hideNotContentView();
                }
                if (hideContentView) {
                    if (showNotContent) {
                        contentView.setVisibility(View.GONE);
                    } else {
                        contentView.setVisibility(View.VISIBLE);
                    }
                }
            }

            private void showNotContentView() {
                notContentView.setVisibility(View.VISIBLE);
            }

            private void hideNotContentView() {
                notContentView.setVisibility(View.GONE);
            }
        };
        adapter.registerAdapterDataObserver(notContentChecker);
        // Run once straight away, so the initial state matches the adapter before any change
        // notification.
        notContentChecker.onChanged();
    }

    /**
     * Attaches the toolbar blur listener once and expects setupToolbar to have set toolbar. If the
     * list is not there yet, the field stays null and the next onResume tries again.
     */
    private void setupBlurScroll() {
        if (toolbarBlurListener == null) {
            RecyclerView recyclerView = getListView();
            if (recyclerView == null) {
                return;
            }

            // top默认值设置为0.0f，先将模糊图层隐藏
            toolbar.setVToolbarBlureAlpha(0f);
            recyclerView.addOnScrollListener(
                toolbarBlurListener = new RecyclerView.OnScrollListener() {
                    private RecyclerViewScrollBlur scrollBlur = new RecyclerViewScrollBlur();
                    private BlurProgressListener blurListener = new BlurProgressListener() {
                        @Override
                        public void onTopBlurChanged(float topBlurralpha) {
                            toolbar.setVToolbarBlureAlpha(topBlurralpha);
                        }

                        @Override
                        public void onBottomBlurChanged(float bottomBlurRalpha) {
                            // do nothing
                        }
                    };

                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        // RecyclerViewScrollBlur turns the scroll position into blur progress;
                        // only the top value reaches the toolbar.
                        scrollBlur.onScrolled(recyclerView, toolbar, null, blurListener);
                    }
                }
            );
        }
    }

    /**
     * Used only when useCustomLayout returns true; a replacement layout must still hold R.id.ceil
     * for setupToolbar.
     */
    protected int getLayoutResId() {
        return R.layout.activity_preference_compat_layout;
    }

    protected boolean useCustomLayout() {
        return false;
    }
}
