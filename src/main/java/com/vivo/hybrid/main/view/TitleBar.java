/*
 * Builds an app title bar that shows one of four layouts chosen by setStyleAndTitle: a plain
 * title, a title with a back button, a static search box that opens QuickAppSearchActivity on
 * touch, or an editable search panel. In the editable style the panel's margins animate wider on
 * entry and narrower on back. In that style, text edits, the keyboard search action, the search
 * label and doSearch each report a SearchHost to the listener set through setOnSearchListener.
 * mStyle is shared by touch, click and title handling, so setStyleAndTitle must run after
 * inflation and before those paths depend on the style. mSearchType carries the origin of the next
 * text change from setSearchText into the text watcher.
 */
package com.vivo.hybrid.main.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.hybrid.R;
import com.vivo.hybrid.main.activity.QuickAppSearchActivity;
import com.vivo.hybrid.main.activity.SearchHost;

public class TitleBar extends RelativeLayout implements View.OnClickListener {
    public final static int STYLE_TITLE_ONLY = 0;               //	仅标题
    public final static int STYLE_TITLE_BACK = 1;               //	标题加返回按钮
    public final static int STYLE_TITLE_SEARCH_PANEL_STATIC = 2;// 静态搜索框
    public final static int STYLE_TITLE_SEARCH_PANEL = 3;       //	搜索面板(可输入文字)
    private static int ANIMATE_TIME_MS = 250; // 搜索框展开/收缩的动画时间
    private Context mContext;
    private Resources mRes;

    private TextView mTitleOnly;
    private TextView mTitleBack;//标题加返回按钮
    private ImageView mBackIcon;

    private RelativeLayout mSearchPanel;
    private ImageView mSearchIcon;
    private EditText mSearchPanelEditText;
    private TextView mSearchText;
    private ImageView mDeleteIcon;

    /**
     * Defaults to STYLE_TITLE_BACK in the constructor, but no child view is made visible until
     * setStyleAndTitle runs.
     */
    private int mStyle;
    private String mSearchType = "0";//执行搜索的方法 0默认 1主动调用 2通过setSearchText设置文字

    private SearchListener mSearchListener;
    /**
     * Kept so a later setStyleAndTitle call with the panel style can remove the old watcher before
     * adding a new one.
     */
    private TextWatcher mSearchTextWatcher;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mRes = getResources();
        mStyle = STYLE_TITLE_BACK; //默认标题加返回页面
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation finishes, so the views are looked up here rather
        // than in the constructor.
        initViews();
    }

    private void initViews() {
        mBackIcon = (ImageView) findViewById(R.id.back_icon);
        mTitleOnly = (TextView) findViewById(R.id.title_only);
        mTitleBack = (TextView) findViewById(R.id.title_back);

        mSearchPanel = (RelativeLayout) findViewById(R.id.title_search_panel);
        mSearchIcon = (ImageView) findViewById(R.id.search_icon);
        mSearchPanelEditText = (EditText) findViewById(R.id.title_search_panel_et);
        mDeleteIcon = (ImageView) findViewById(R.id.delete_icon);
        mSearchText = (TextView) findViewById(R.id.title_search_text);

        // All five listeners route to onClick, which dispatches on the view id.
        mBackIcon.setOnClickListener(this);
        mTitleBack.setOnClickListener(this);
        mSearchPanel.setOnClickListener(this);
        mSearchText.setOnClickListener(this);
        mDeleteIcon.setOnClickListener(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In the static search style every touch is taken from the children and opens the search
        // screen with no transition animation; the cast assumes the context is an Activity.
        if (mStyle == STYLE_TITLE_SEARCH_PANEL_STATIC) {
            mContext.startActivity(new Intent(mContext, QuickAppSearchActivity.class));
            ((Activity) mContext).overridePendingTransition(0, 0);
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public void onClick(View v) {
        // Back and search-box taps cast the context to Activity; this check makes every click,
        // delete and search included, a no-op for any other context.
        if (!(mContext instanceof Activity)) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_icon:
            case R.id.title_back:
                // In the editable style, back first hides the back title, delete icon and search
                // label and narrows the panel, and goes back only after the animation ends; in
                // other styles it goes back at once.
                if (mStyle == STYLE_TITLE_SEARCH_PANEL) {
                    mTitleBack.setVisibility(GONE);
                    mDeleteIcon.setVisibility(View.GONE);
                    mSearchText.setVisibility(View.GONE);

                    //收缩输入框
                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1f);
                    valueAnimator.setDuration(ANIMATE_TIME_MS);
                    valueAnimator.setInterpolator(null);

                    final int startFrom = Math.round(getResources().getDimension(R.dimen.margin42));//16左右边距+26图标
                    final int startDelta = Math.round(getResources().getDimension(R.dimen.margin26));//图标的宽度
                    final int endFrom = Math.round(getResources().getDimension(R.dimen.margin56));//16左右边距+40内边距
                    final int endDelta = Math.round(getResources().getDimension(R.dimen.margin40));//图标的宽度
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSearchPanel.getLayoutParams();
                            // Margins shrink linearly from startFrom and endFrom by the full
                            // deltas; with values of 42 and 26 px, a fraction of 0.5 gives a start
                            // margin of 42 - 13 = 29 px, and 16 px at the end.
                            layoutParams.setMarginStart(startFrom - (int) ((float) animation.getAnimatedValue() * startDelta));
                            layoutParams.setMarginEnd(endFrom - (int) ((float) animation.getAnimatedValue() * endDelta));
                            mSearchPanel.setLayoutParams(layoutParams);
                            // True once the full startDelta has been subtracted, which happens at
                            // the end of the animation.
                            if (layoutParams.getMarginStart() + startDelta <= startFrom) {
                                Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
                                    @Override
                                    public void doFrame(long frameTime) {
                                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSearchPanel.getLayoutParams();
                                        // The frame callback runs on the next frame and goes back
                                        // only if the panel's left edge has reached its new start
                                        // margin, so the screen closes after the narrowed layout
                                        // is shown; it removes itself first.
                                        if (mSearchPanel.getLeft() <= layoutParams.getMarginStart()) {
                                            Choreographer.getInstance().removeFrameCallback(this);
                                            ((Activity) mContext).onBackPressed();
                                        }
                                    }
                                });
                            }
                        }
                    });
                    valueAnimator.start();
                } else {
                    ((Activity) mContext).onBackPressed();
                }
                break;
            case R.id.title_search_panel:
            case R.id.title_search_panel_et:
                // The static style opens the search screen, the editable style raises the
                // keyboard, and other styles ignore the tap.
                if (mStyle == STYLE_TITLE_SEARCH_PANEL_STATIC) {
                    mContext.startActivity(new Intent(mContext, QuickAppSearchActivity.class));
                    ((Activity) mContext).overridePendingTransition(0, 0);
                } else if (mStyle == STYLE_TITLE_SEARCH_PANEL) {
                    showSoftInput(true);
                }
                break;
            case R.id.delete_icon: //删除文字
                if (mSearchPanelEditText != null) {
                    // In the editable style, clearing the text fires the text watcher, which hides
                    // the delete icon and reports an empty search.
                    mSearchPanelEditText.getText().clear();
                }
                break;
            case R.id.title_search_text: //执行搜索
                if (mSearchListener != null) {
                    // Type "1" marks a search the user asked for explicitly, as do the keyboard
                    // action and doSearch.
                    mSearchListener.onSearch(new SearchHost(mSearchPanelEditText.getText().toString(), "1"));
                }
                break;
            default:
                break;
        }
    }

    public void setStyleOnly(int style) {
        // Passes an empty title, so in the two title styles the title view is shown blank.
        setStyleAndTitle(style, "");
    }

    public void setStyleAndTitle(int style, int title) {
        setStyleAndTitle(style, mRes.getString(title));
    }

    public void setStyleAndTitle(int style, String title) {
        // The style is stored even for values outside the four constants; such a value shows
        // nothing and leaves touch and click handling on their default paths.
        mStyle = style;
        switch (mStyle) {
            case STYLE_TITLE_ONLY:
                mTitleOnly.setText(title);
                mTitleOnly.setVisibility(VISIBLE);
                break;
            case STYLE_TITLE_BACK:
                mTitleBack.setText(title);
                mTitleBack.setVisibility(VISIBLE);
                break;
            case STYLE_TITLE_SEARCH_PANEL_STATIC:
                // The hidden cursor keeps the static box from looking editable, since touches are
                // taken by onInterceptTouchEvent for the search screen.
                mSearchPanelEditText.setCursorVisible(false);
                mSearchPanel.setVisibility(VISIBLE);
                mSearchIcon.setVisibility(VISIBLE);
                break;
            case STYLE_TITLE_SEARCH_PANEL:
                mSearchPanelEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only the keyboard search action is consumed; other actions return false
                        // so the editor handles them.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            if (mSearchListener != null && mSearchPanelEditText != null) {
                                mSearchListener.onSearch(new SearchHost(mSearchPanelEditText.getText().toString(), "1"));
                            }
                            return true;
                        }
                        return false;
                    }
                });
                // Removing the previous watcher keeps repeated calls from stacking watchers and
                // reporting each change more than once.
                if (mSearchTextWatcher != null) {
                    mSearchPanelEditText.removeTextChangedListener(mSearchTextWatcher);
                }
                mSearchTextWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable text) {
                        if (mDeleteIcon != null) {
                            // The delete icon is shown only while there is text to delete.
                            mDeleteIcon.setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);
                        }
                        if (mSearchListener != null) {
                            // Reports the current type, then resets it to "0" so only the first
                            // change after setSearchText counts as type "2"; the reset happens
                            // only when a listener is set.
                            mSearchListener.onSearch(new SearchHost(text.toString(), mSearchType));
                            mSearchType = "0";
                        }
                    }
                };
                mSearchPanelEditText.addTextChangedListener(mSearchTextWatcher);
                mTitleBack.setVisibility(VISIBLE);
                mSearchText.setVisibility(VISIBLE);
                mSearchPanel.setVisibility(VISIBLE);

                //展开layout
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1f);
                valueAnimator.setDuration(ANIMATE_TIME_MS);
                valueAnimator.setInterpolator(null);
                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });

                final int startFrom = Math.round(getResources().getDimension(R.dimen.margin16));//16
                final int startDelta = Math.round(getResources().getDimension(R.dimen.margin26));//图标的宽度
                final int endDelta = Math.round(getResources().getDimension(R.dimen.margin40));//图标的宽度
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSearchPanel.getLayoutParams();
                        // Mirrors the back animation: the start margin grows from startFrom by
                        // startDelta and the end margin by endDelta, so with 16, 26 and 40 px the
                        // final margins are 42 and 56 px, the values the back animation starts
                        // from.
                        layoutParams.setMarginStart(startFrom + (int) ((float) animation.getAnimatedValue() * startDelta));
                        layoutParams.setMarginEnd(startFrom + (int) ((float) animation.getAnimatedValue() * endDelta));
                        mSearchPanel.setLayoutParams(layoutParams);
                    }
                });
                valueAnimator.start();
                break;
        }
    }


    //设置编辑框的软键盘
    public void showSoftInput(boolean show) {
        // Keyboard control applies only to the editable style; focus is requested first so the
        // input method has the edit text to attach to.
        if (mStyle == STYLE_TITLE_SEARCH_PANEL) {
            mSearchPanelEditText.setFocusable(true);
            mSearchPanelEditText.setFocusableInTouchMode(true);
            mSearchPanelEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) (mSearchPanelEditText.getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
            if (show) {
                imm.showSoftInput(mSearchPanelEditText, 0);
            } else {
                imm.hideSoftInputFromWindow(mSearchPanelEditText.getWindowToken(), 0);
            }
        }
    }

    public void setSearchText(SearchHost searchHost) {
        if (mSearchPanelEditText != null) {
            // Set before setText because setText fires the watcher synchronously, and the watcher
            // reports type "2" and then resets it.
            mSearchType = "2"; //标示为通过setSearchText设置的文字
            mSearchPanelEditText.setText(searchHost.getText());
            // Places the cursor after the new text.
            mSearchPanelEditText.setSelection(mSearchPanelEditText.length());
        }
    }

    public void doSearch() {
        if (mSearchListener != null && mSearchPanelEditText != null) {
            mSearchListener.onSearch(new SearchHost(mSearchPanelEditText.getText().toString(), "1"));
        }
    }

    public boolean isSearchEditTextEmpty() {
        // A missing edit text counts as empty.
        return mSearchPanelEditText != null ?
                TextUtils.isEmpty(mSearchPanelEditText.getText().toString()) : true;
    }

    public void onTitleTextChange(String title) {
        // Title text changes only in the two title styles; the search styles ignore it.
        switch (mStyle) {
            case STYLE_TITLE_ONLY:
                mTitleOnly.setText(title);
                break;
            case STYLE_TITLE_BACK:
                mTitleBack.setText(title);
                break;
        }
    }

    public void setOnSearchListener(SearchListener searchListener) {
        mSearchListener = searchListener;
    }

    public interface SearchListener {
        void onSearch(SearchHost searchWord);
    }

}
