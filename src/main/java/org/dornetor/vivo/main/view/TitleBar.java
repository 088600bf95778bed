/*
 * A RelativeLayout title bar that switches among four modes: title only, title with back, a
 * tap-to-open search box, and an editable search panel that slides its margins in and out. Child
 * views are looked up after inflation, and all clicks go to one onClick handler that branches on
 * view id and the current style. setStyleAndTitle records the style that onClick,
 * onInterceptTouchEvent, showSoftInput and onTitleTextChange all read. Searches go out through
 * OnSearchListener as an RpkItemLayout carrying the text and a type string: "1" for an explicit
 * submit, "2" for the change made by setSearchText, and "0" otherwise.
 */
package org.dornetor.vivo.main.view;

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

import org.dornetor.vivo.R;
import com.vivo.hybrid.main.activity.QuickAppSearchActivity;
import org.dornetor.vivo.main.activity.RpkItemLayout;

public class TitleBar extends RelativeLayout implements android.view.View.OnClickListener {

    public static final int STYLE_TITLE_ONLY = 0;
    public static final int STYLE_TITLE_BACK = 1;
    public static final int STYLE_TITLE_SEARCH_PANEL_STATIC = 2;
    public static final int STYLE_TITLE_SEARCH_PANEL = 3;

    /**
     * Duration of both search-panel margin animations, opening and closing.
     */
    private static int ANIMATE_TIME_MS = 250;

    private Resources mRes;

    private ImageView mBackIcon;
    private ImageView mSearchIcon;
    private ImageView mDeleteIcon;
    
    private RelativeLayout mSearchPanel;
    private EditText mSearchPanelEditText;
    
    private TextView mTitleOnly;
    private TextView mTitleBack;
    private TextView mSearchText;
    
    private Context mContext;

    /**
     * Starts as STYLE_TITLE_BACK from the constructors until setStyleAndTitle replaces it.
     */
    private int mStyle;
    /**
     * Type string for the next search reported by the text watcher; setSearchText sets it to "2",
     * and afterTextChanged resets it to "0" after reporting.
     */
    private String mSearchType = "0";
    private OnSearchListener mSearchListener;
    /**
     * Kept so a repeated setStyleAndTitle can remove the earlier watcher before adding a new one,
     * so one edit does not fire several searches.
     */
    private TextWatcher mSearchTextWatcher;
    
    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        
        mContext = context;
        mRes = getResources();
        
        mStyle = STYLE_TITLE_BACK;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children exist only after inflation, so the lookups happen here; the setters below
        // dereference these views and must not run before this point.
        initViews();
    }

    private void initViews() {
        mBackIcon = (ImageView) findViewById(R.id.back_icon);
        mTitleOnly = (TextView) findViewById(R.id.title_only);
        mTitleBack = (TextView) findViewById(R.id.title_back);
        mSearchPanel = (RelativeLayout) findViewById(R.id.title_search_panel);
        mSearchIcon = (ImageView) findViewById(R.id.search_icon);
        mSearchPanelEditText = (EditText)findViewById(R.id.title_search_panel_et);
        mDeleteIcon = (ImageView) findViewById(R.id.delete_icon);
        mSearchText = (TextView) findViewById(R.id.title_search_text);
        
        // add on click listener
        mBackIcon.setOnClickListener(this);
        mTitleBack.setOnClickListener(this);
        mSearchPanel.setOnClickListener(this);
        mSearchText.setOnClickListener(this);
        mDeleteIcon.setOnClickListener(this);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In the static search style, every touch on the bar opens the search activity with no
        // transition animation, and returning true keeps the gesture from reaching the children.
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
        // check context, if not activity, do nothing.
        if (!(mContext instanceof Activity)) {
            return;
        }

        // handle click events
        int id = v.getId();
        // Both the back arrow and the back-style title act as back.
        if (id == R.id.back_icon || id == R.id.title_back) {
            // In the search panel style, the panel first animates its margins back out, and the
            // activity goes back only after that.
            if (mStyle == STYLE_TITLE_SEARCH_PANEL) {
                mTitleBack.setVisibility(View.GONE);
                mDeleteIcon.setVisibility(View.GONE);
                mSearchText.setVisibility(View.GONE);
                
                ValueAnimator va = ValueAnimator.ofFloat(0, 1);
                va.setDuration(ANIMATE_TIME_MS);
                // A null interpolator makes the animation linear, so the animated value runs
                // evenly from 0 to 1.
                va.setInterpolator(null);
                
                // The start margin shrinks from margin42 to margin42 minus margin26, and the end
                // margin from margin56 to margin56 minus margin40; for example, if they resolve to
                // 42, 26, 56 and 40 px, the margins end at 16 and 16.
                final int startMargin = Math.round(getResources().getDimension(R.dimen.margin42));
                final int startShift = Math.round(getResources().getDimension(R.dimen.margin26));
                final int endMargin = Math.round(getResources().getDimension(R.dimen.margin56));
                final int endShift = Math.round(getResources().getDimension(R.dimen.margin40));
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        LayoutParams lp = (LayoutParams) mSearchPanel.getLayoutParams();
                        lp.setMarginStart(startMargin - (int) ((Float) animation.getAnimatedValue() * startShift));
                        lp.setMarginEnd(endMargin - (int) ((Float) animation.getAnimatedValue() * endShift));
                        mSearchPanel.setLayoutParams(lp);
                        
                        // once the panel has reached its final margin, go back after the layout catches up
                        if (lp.getMarginStart() + startShift <= startMargin) {
                            Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
                                @Override
                                public void doFrame(long frameTimeNanos) {
                                    LayoutParams lp = (LayoutParams) mSearchPanel.getLayoutParams();
                                    // Runs once on the next frame and goes back only if the
                                    // laid-out left edge has already reached the new start margin.
                                    if (mSearchPanel.getLeft() <= lp.getMarginStart()) {
                                        Choreographer.getInstance().removeFrameCallback(this);
                                        ((Activity) mContext).onBackPressed();
                                    }
                                }
                            });
                        }
                    }
                });
                
                
                va.start();
            } else {
                ((Activity) mContext).onBackPressed();
            }
        } else if (id == R.id.title_search_panel_et || id == R.id.title_search_panel) {
            if (mStyle == STYLE_TITLE_SEARCH_PANEL_STATIC) {
                mContext.startActivity(new Intent(mContext, QuickAppSearchActivity.class));
                ((Activity) mContext).overridePendingTransition(0, 0);
            } else if (mStyle == STYLE_TITLE_SEARCH_PANEL) {
                // Clicking the panel in editable mode focuses the field and raises the keyboard.
                showSoftInput(true);
            }
        } else if (id == R.id.title_search_text) {
            if (mSearchListener != null) {
                // An explicit submit from the search text button always reports type "1".
                mSearchListener.onSearch(new RpkItemLayout(mSearchPanelEditText.getText().toString(), "1"));
            }
        } else if (id == R.id.delete_icon) {
            if (mSearchPanelEditText != null) {
                // Clearing the text fires the panel watcher when it is installed, which hides this
                // icon and reports the empty text.
                mSearchPanelEditText.getText().clear();
            }
        }
    }
    
    public void setStyleOnly(int style) {
        // Uses an empty title; for the search styles the title is ignored anyway.
        setStyleAndTitle(style, "");
    }
    
    public void setStyleAndTitle(int style, int resId) {
        // Resources.getString throws Resources.NotFoundException for an id that does not exist.
        String title = mRes.getString(resId);
        setStyleAndTitle(style, title);
    }
    
    /**
     * Only shows the views of the new style and never hides those of an earlier one. For the
     * search panel style, each call replaces the earlier TextWatcher.
     */
    public void setStyleAndTitle(int style, String title) {
        mStyle = style;
        
        switch (mStyle) {
        case STYLE_TITLE_ONLY:
            mTitleOnly.setText(title);
            mTitleOnly.setVisibility(View.VISIBLE);
            break;
        case STYLE_TITLE_BACK:
            mTitleBack.setText(title);
            mTitleBack.setVisibility(View.VISIBLE);
            break;
        case STYLE_TITLE_SEARCH_PANEL_STATIC:
            mSearchPanelEditText.setCursorVisible(false);
            mSearchPanel.setVisibility(View.VISIBLE);
            mSearchIcon.setVisibility(View.VISIBLE);
            break;
        case STYLE_TITLE_SEARCH_PANEL:
            // The keyboard's search action submits with type "1" and consumes the event; any other
            // action returns false so the default handling still runs.
            mSearchPanelEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (mSearchListener != null && mSearchPanelEditText != null) {
                            mSearchListener.onSearch(new RpkItemLayout(mSearchPanelEditText.getText().toString(), "1"));
                        }
                        return true;
                    }
                    
                    return false;
                }
            });
            
            if (mSearchTextWatcher != null) {
                mSearchPanelEditText.removeTextChangedListener(mSearchTextWatcher);
            }
            mSearchTextWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                
                @Override
                public void afterTextChanged(Editable s) {
                    if (mDeleteIcon != null) {
                        mDeleteIcon.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                    }
                    if (mSearchListener != null) {
                        mSearchListener.onSearch(new RpkItemLayout(s.toString(), mSearchType));
                        // Reset only when a listener received the search, so the "2" tag from
                        // setSearchText covers just the next reported change.
                        mSearchType = "0";
                    }
                }
            };
            mSearchPanelEditText.addTextChangedListener(mSearchTextWatcher);
            
            // Views of other styles are not hidden here, so the back title shown earlier stays
            // visible alongside the panel.
            mTitleBack.setVisibility(View.VISIBLE);
            mSearchText.setVisibility(View.VISIBLE);
            mSearchPanel.setVisibility(View.VISIBLE);
            
            ValueAnimator va = ValueAnimator.ofFloat(0, 1);
            va.setDuration(ANIMATE_TIME_MS);
            va.setInterpolator(null);
            va.addListener(new AnimatorListenerAdapter() {
                
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            
            // Opening mirrors closing: the start margin grows from margin16 to margin16 plus
            // margin26, and the end margin from margin16 to margin16 plus margin40.
            final int startMargin = Math.round(getResources().getDimension(R.dimen.margin16));
            final int startShift = Math.round(getResources().getDimension(R.dimen.margin26));
            final int endShift = Math.round(getResources().getDimension(R.dimen.margin40));
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    LayoutParams lp = (LayoutParams) mSearchPanel.getLayoutParams();
                    lp.setMarginStart(startMargin + (int) ((Float) animation.getAnimatedValue() * startShift));
                    lp.setMarginEnd(startMargin + (int) ((Float) animation.getAnimatedValue() * endShift));
                    mSearchPanel.setLayoutParams(lp);
                }
            });
            
            va.start();
            
            break;
        default:
            break;
        }
    }
    
    public void showSoftInput(boolean isShow) {
        // Does nothing outside the editable search style; the field is focused first so the input
        // method has a focused view to attach to.
        if (mStyle == STYLE_TITLE_SEARCH_PANEL) {
            mSearchPanelEditText.setFocusable(true);
            mSearchPanelEditText.setFocusableInTouchMode(true);
            mSearchPanelEditText.requestFocus();
            
            InputMethodManager imm = (InputMethodManager) mSearchPanelEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (isShow) {
                imm.showSoftInput(mSearchPanelEditText, 0);
            } else {
                // Hiding uses the field's window token, so the keyboard is closed for this bar's
                // window.
                imm.hideSoftInputFromWindow(mSearchPanelEditText.getWindowToken(), 0);
            }
        }
    }
    
    public void setSearchText(RpkItemLayout item) {
        if (mSearchPanelEditText != null) {
            // Set before setText because setText triggers afterTextChanged synchronously, which
            // reads this value.
            mSearchType = "2";
            mSearchPanelEditText.setText(item.getAppName());
            // Places the cursor after the inserted name.
            mSearchPanelEditText.setSelection(mSearchPanelEditText.length());
        }
    }
    
    public void doSearch() {
        // Same submit as the search button, reporting type "1", and it works in any style once a
        // listener is set.
        if (mSearchListener != null && mSearchPanelEditText != null) {
            mSearchListener.onSearch(new RpkItemLayout(mSearchPanelEditText.getText().toString(), "1"));
        }
    }
    
    public boolean isSearchEditTextEmpty() {
        // Returns true both when the field exists and has no text and when the field was never
        // found.
        if (mSearchPanelEditText != null) {
            return TextUtils.isEmpty(mSearchPanelEditText.getText().toString());
        }
        
        return true;
    }
    
    public void onTitleTextChange(String title) {
        // Updates only the visible title of the two title styles; in the search styles the call
        // has no effect.
        switch (mStyle) {
        case STYLE_TITLE_ONLY:
            mTitleOnly.setText(title);
            break;
        case STYLE_TITLE_BACK:
            mTitleBack.setText(title);
            break;
        default:
            break;
        }
    }
    
    /**
     * Receives every search this bar reports, as typed text plus its type string.
     */
    public interface OnSearchListener {
        void onSearch(RpkItemLayout rpkItem);
    }
    
    public void setOnSearchListener(OnSearchListener l) {
        // Only one listener is held; a later call replaces it, and null stops search reports.
        mSearchListener = l;
    }
}
