/*
 * Native multi-line text input laid over the web view, mirroring a page-side textarea. Attributes
 * arrive as JSON through applyProps and applyStyles, and applyProperty routes each known key to a
 * setter that changes the hosted WebEditText. User actions flow back to the page as "eventhandle"
 * messages through sendEvent. Input events go through one shared SendInputRunnable on a
 * main-thread handler; while one is pending, its ready flag makes setValue and setCursor drop
 * updates from the page so they cannot overwrite what the user just typed. Losing focus ends the
 * view's life: the focus listener reports bindblur, hides the keyboard and posts destroy, after
 * which the setters that touch the view return early.
 */
package org.brivirel.webviewapp.component.textarea;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Iterator;

import org.brivirel.webviewapp.app.QaWebView;
import org.brivirel.webviewapp.component.NativeComponent;
import org.brivirel.webviewapp.component.edit.WebEditText;
import org.brivirel.webviewapp.extentions.Parameter;
import org.brivirel.webviewapp.extentions.Action;
import org.brivirel.webviewapp.util.ValueConverter;
import org.brivirel.webviewapp.util.ColorUtil2;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares the tag name and the attribute names this component accepts; the values themselves are
 * read in applyProperty.
 */
@Action(name = "n-textarea", parameters = {
        @Parameter(name = "value"),
        @Parameter(name = "placeholder"),
        @Parameter(name = "placeholderStyle"),
        @Parameter(name = "placeholderClass"),
        @Parameter(name = "disabled"),
        @Parameter(name = "maxlength"),
        @Parameter(name = "focus"),
        @Parameter(name = "autoHeight"),
        @Parameter(name = "cursorSpacing"),
        @Parameter(name = "cursor"),
        @Parameter(name = "showConfirmBar"),
        @Parameter(name = "selectionStart"),
        @Parameter(name = "selectionEnd"),
        @Parameter(name = "adjustPosition"),
        @Parameter(name = "bindfocus"),
        @Parameter(name = "bindblur"),
        @Parameter(name = "bindlinechange"),
        @Parameter(name = "bindinput"),
        @Parameter(name = "bindconfirm")
}
/**原生实现textarea，实现多行功能*/
)
public class TextArea extends NativeComponent {
    private static final String TAG = "TextArea";

    // Set by updateEventBinding. hasBindInput, hasBindLineChange and hasBindConfirm decide whether
    // the text watcher and dispatchConfirm actually send their events.
    private boolean hasBindFocus;
    private boolean hasBindBlur;
    private boolean hasBindLineChange;
    private boolean hasBindInput;
    private boolean hasBindConfirm;

    // Built once and reused; removeEventListener and clearListeners null these so a later bind
    // creates a fresh one.
    private View.OnFocusChangeListener focusListener;
    private TextWatcher textWatcher;
    private String placeholder;
    private String placeholderColor;
    private String placeholderFontSize;
    // Both selection ends start at -1, meaning "not set". applySelection acts only once neither is
    // -1.
    private int selectionStart = -1;
    private int selectionEnd = -1;
    // Caret position requested by the page, with -1 meaning none. It is reapplied after every
    // accepted setValue.
    private int cursor = -1;
    private boolean focus = false;
    private boolean showConfirmBar = true;
    private boolean autoHeight;
    private boolean adjustPosition = true;
    private int cursorSpacing = 0;
    // Last line count seen by the watcher, so bindlinechange fires only on a change, e.g. going
    // from 1 to 2 lines.
    private int lineCount = 0;
    // Text as of the last input event or the last setValue. Writing it before setText makes the
    // watcher see no change, so a value set by the page is not echoed back as bindinput.
    private String lastText = "";
    // One runnable is reused for all input events, so removeCallbacks can cancel a pending send
    // before its fields are overwritten.
    private SendInputRunnable inputRunnable = new SendInputRunnable();
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public View createViewImpl() {
        return createTextView();
    }

    public TextArea(QaWebView webView, Context context, String type) {
        super(webView, context, type);
    }

    // WRAP_CONTENT lets the view grow with its lines when autoHeight is on. refreshLayout compares
    // the layout params against this value.
    @Override
    public int getHeight() {
        if (isAutoHeight()) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return super.getHeight();
    }

    public TextView createTextView() {
        WebEditText textView = new WebEditText(context);
        applyDefaultStyle(textView);
        bindFocusListener(textView);
        //如若对该组件做JS 设置某些属性的设置可以通过本对象
        textView.setmComponent(this);
        return textView;
    }

    // The default size 0.05f * 750 works out to 37.5 px, the same figure used as the fallback when
    // fontSize is parsed. setMaxLength works on hostView rather than on textView, and it returns
    // without a change while hostView is null.
    private void applyDefaultStyle(TextView textView) {
        // 默认属性：内边距、高度、背景色、字体大小、文字颜色
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.05f * 750);
        textView.setTextColor(0xDE000000);
        textView.setHintTextColor(0x61000000);
        textView.setBackground(null);
        textView.setPadding(0, 0, 0, 0);
        textView.setSingleLine(false);
        textView.setGravity(Gravity.TOP | Gravity.START);
        textView.setIncludeFontPadding(false);
        // The minimum height is two lines of the current line height, so an empty box still shows
        // room for multi-line input.
        int height = textView.getLineHeight() * 2;
        textView.setMinHeight(height);
        textView.setMinimumHeight(height);
        setMaxLength(140);

    }


    // Installs one shared focus listener. Gaining focus sends bindfocus with the text; losing
    // focus sends bindblur with the text and caret, hides the keyboard, and tears the view down.
    private void bindFocusListener(final TextView textView) {
        if (textView == null) return;
        if (null == focusListener) {
            focusListener = new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        try {
                            if (null != hostView) {
                                JSONObject params = new JSONObject();
                                params.put("value", ((TextView) hostView).getText().toString());
                                sendEvent("bindfocus", "eventhandle", params);
                            } else {
                                Log.d(TAG, "BINDFOCUS send error host is null.");
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "Error:" + e);
                        }

                    } else {
                        try {
                            if (null != hostView) {
                                JSONObject params = new JSONObject();
                                params.put("value", ((TextView) hostView).getText().toString());
                                // The cursor reported on blur is the selection start at the moment
                                // focus leaves.
                                int cursor = ((TextView) hostView).getSelectionStart();
                                params.put("cursor", cursor);
                                sendEvent("bindblur", "eventhandle", params);
                                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (null != imm && null != hostView) {
                                    imm.hideSoftInputFromWindow(((TextView) hostView).getWindowToken(), 0);
                                }
                                ((TextView) hostView).post(new Runnable() {//移除view
                                    @Override
                                    public void run() {
                                        destroy();
                                    }
                                });
                            } else {
                                Log.d(TAG, "BINDBLUR send error host is null.");
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "Error:" + e);
                        }
                    }
                }
            };
        }
        textView.setOnFocusChangeListener(focusListener);
    }

    @Override
    public void applyProps(JSONObject props) {
        if (props == null) {
            return;
        }
        try {
            for (Iterator<String> iterator = props.keys(); iterator.hasNext(); ) {
                String key = iterator.next().intern();
                Object value = props.get(key);
                applyProperty(key, value);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error:" + e);
        }
        // Padding is reapplied only after props; applyStyles does not do this.
        setPadding(hostView);
    }

    @Override
    public void applyStyles(JSONObject styles) {
        if (styles == null) {
            return;
        }
        try {
            for (Iterator<String> iterator = styles.keys(); iterator.hasNext(); ) {
                String key = iterator.next().intern();
                Object value = styles.get(key);
                applyProperty(key, value);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error:" + e);
        }
    }

    // Returns false only for keys it does not know. "focus" is read but has no effect here, and
    // "autoHeight" only stores the flag that getHeight and adjustScroll read.
    protected boolean applyProperty(String key, Object value) {
        switch (key) {
            case "value":
                setValue(ValueConverter.asStringOr(value, ""));
                return true;
            case "placeholder":
                placeholder = ValueConverter.asStringOr(value, "");
                applyPlaceholder();
                return true;
            case "placeholderStyle":
                try {
                    // The placeholderStyle value is itself a JSON string. Only its color and
                    // fontSize keys are kept, and applyPlaceholder rebuilds the hint from them.
                    // Invalid JSON is logged, and the earlier style stays in place.
                    String json = ValueConverter.asStringOr(value, "");
                    JSONObject style = new JSONObject(json);
                    Iterator iterator = style.keys();
                    while (iterator.hasNext()) {
                        String k = ((String) iterator.next()).intern();
                        if (k.equals("color")) {
                            placeholderColor = style.getString("color");
                        } else if (k.equals("fontSize")) {
                            placeholderFontSize = style.getString("fontSize");
                        }
                    }
                    applyPlaceholder();
                } catch (JSONException err) {
                    Log.d(TAG, "PLACEHOLDER_STYLE JSONException:" + err);
                }
                return true;
            case "disabled":
                setDisabled(ValueConverter.toBoolean(value, false));
                return true;
            case "maxlength":
                // Falls back to 140 when the value cannot be converted. A negative value removes
                // the length limit altogether in setMaxLength.
                setMaxLength(ValueConverter.toInt(value, 140));
                return true;
            case "focus":
                break;
            case "autoHeight":
                autoHeight = ValueConverter.toBoolean(value, false);
                break;
            case "cursorSpacing":
                // Converts to pixels by screen density, e.g. 10 at a density of 2.0 becomes 20.
                cursorSpacing = Math.round(ValueConverter.toInt(value, 0)
                        * context.getResources().getDisplayMetrics().density);
                return true;
            case "cursor":
                cursor = ValueConverter.toInt(value, -1);
                setCursor(cursor);
                return true;
            case "showConfirmBar":
                // The fallback here is false, while the field itself starts as true.
                showConfirmBar = ValueConverter.toBoolean(value, false);
                return true;
            case "selectionStart":
                selectionStart = ValueConverter.toInt(value, -1);
                applySelection();
                return true;
            case "selectionEnd":
                selectionEnd = ValueConverter.toInt(value, -1);
                applySelection();
                return true;
            case "adjustPosition":
                adjustPosition = ValueConverter.toBoolean(value, true);
                return true;
            case "bindfocus":
            case "bindblur":
            case "bindlinechange":
            case "bindinput":
            case "bindconfirm":
                updateEventBinding(key, ValueConverter.toBoolean(value, false));
                return true;
            case "fontSize":
                // The int cast drops any fraction of the scaled size before it reaches
                // setFontSize.
                setFontSize((int) ValueConverter.toScaledFloat(value, 0.05f * 750, density));
                return true;
            case "color":
                setColor(ValueConverter.asString(value));
                return true;
            case "lineHeight":
                setLineHeight((int) ValueConverter.toScaledFloat(value, 0.05f * 750, density));
                return true;
            default:
                return false;
        }
        return true;
    }

    public boolean isShowConfirmBar() {
        return showConfirmBar;
    }

    public boolean isAutoHeight() {
        return autoHeight;
    }

    // Does nothing, flag included, while hostView is null. Only after the flag is stored does it
    // add or remove the matching listener.
    private void updateEventBinding(String key, boolean bound) {
        if (TextUtils.isEmpty(key) || hostView == null) {
            return;
        }
        switch (key) {
            case "bindinput":
                hasBindInput = bound;
                break;
            case "bindfocus":
                hasBindFocus = bound;
                break;
            case "bindblur":
                hasBindBlur = bound;
                break;
            case "bindlinechange":
                hasBindLineChange = bound;
                break;
            case "bindconfirm":
                hasBindConfirm = bound;
                break;
        }
        if (bound) {
            addEventListener(key);
        } else {
            removeEventListener(key);
        }
    }

    private void addEventListener(String type) {
        if (TextUtils.isEmpty(type) || hostView == null) {
            return;
        }
        // Only bindinput installs a listener. The other event types are served by the focus
        // listener or by the flags alone.
        if ("bindinput".equals(type)) {
            if (textWatcher == null) {
                textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String next = s.toString();
                        // Input events fire only when the text really differs from lastText. A
                        // deletion is sent after 120 ms, and any earlier pending send is cancelled
                        // first. For example, deleting two characters within 120 ms sends a single
                        // event with the final text, while any other edit is posted at once. ready
                        // stays false until the runnable has sent.
                        if (hasBindInput && !next.equals(lastText)) {
                            if (next.length() < lastText.length()) {
                                if (handler != null && inputRunnable != null) {
                                    handler.removeCallbacks(inputRunnable);
                                    inputRunnable.ready = false;
                                    inputRunnable.value = next;
                                    inputRunnable.cursor = ((TextView) hostView).getSelectionStart();
                                    handler.postDelayed(inputRunnable, 120);
                                }
                            } else {
                                if (handler != null && inputRunnable != null) {
                                    handler.removeCallbacks(inputRunnable);
                                    inputRunnable.ready = false;
                                    inputRunnable.value = next;
                                    inputRunnable.cursor = ((TextView) hostView).getSelectionStart();
                                    handler.post(inputRunnable);
                                }
                            }
                            lastText = next;
                        }
                        // Line changes are detected only inside this watcher, so bindlinechange
                        // events also need bindinput to be bound.
                        int lineCount = ((TextView) hostView).getLineCount();
                        if (lineCount != TextArea.this.lineCount) {
                            TextArea.this.lineCount = lineCount;
                            if (hasBindLineChange) {
                                try {
                                    JSONObject params = new JSONObject();
                                    params.put("lineCount", TextArea.this.lineCount);
                                    sendEvent("bindlinechange", "eventhandle", params);
                                } catch (JSONException e) {
                                    Log.d(TAG, "bindlinechange err: " + e);
                                }
                            }
                        }
                    }
                };
                ((TextView) hostView).addTextChangedListener(textWatcher);
            } else {
                Log.d(TAG, "TextWatcher is not null.");
            }

        } else {
            Log.d(TAG, "bind event do nothing.");
        }
    }

    private void removeEventListener(String type) {
        if (TextUtils.isEmpty(type) || hostView == null) {
            return;
        }
        // Unbinding either bindfocus or bindblur drops the one shared focus listener. That stops
        // both events and the blur-time destroy.
        if ("bindinput".equals(type)) {
            ((TextView) hostView).removeTextChangedListener(textWatcher);
            textWatcher = null;
        } else if ("bindfocus".equals(type) || "bindblur".equals(type)) {
            ((TextView) hostView).setOnFocusChangeListener(null);
            focusListener = null;
        }
    }

    protected void clearListeners() {
        if (hostView == null) return;
        ((TextView) hostView).removeTextChangedListener(textWatcher);
        textWatcher = null;
        ((TextView) hostView).setOnFocusChangeListener(null);
        focusListener = null;
    }

    // Ignores null values and text that already matches. It also ignores a page value that differs
    // from an input event still waiting to be sent, since that value is older than the user's
    // typing.
    public void setValue(String value) {
        if (value == null || hostView == null) return;
        String old = ((TextView) hostView).getText().toString();
        if (old.equals(value)) return;
        //如果是用户输入修改值，忽略远程设置的value
        if (!inputRunnable.ready && !inputRunnable.value.equals(value)) {
            return;
        }
        // lastText is updated before setText so the watcher raises no bindinput for this change.
        lastText = value;
        ((TextView) hostView).setText(value);
        int length = ((TextView) hostView).getText().length();
        ((EditText) hostView).setSelection(length);
        setCursor(cursor);
        applySelection();
    }

    public void setDisabled(boolean disabled) {
        if (hostView == null) return;
        ((TextView) hostView).setEnabled(!disabled);
    }

    public void setFontSize(int fontSize) {
        if (fontSize > 0 && hostView != null) {
            ((TextView) hostView).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }
    }

    public void setColor(String color) {
        if (TextUtils.isEmpty(color) || hostView == null) {
            return;
        }
        int intColor = ColorUtil2.parseColor(color);
        ((TextView) hostView).setTextColor(intColor);
    }

    // Converts a CSS-style line height into extra spacing. For example, 60 px with a 37.5 px text
    // size adds 22.5 px between lines, with the multiplier kept at 1.
    public void setLineHeight(int spacing) {
        if (spacing > 0 && hostView != null) {
            setLineSpacing(spacing - ((TextView) hostView).getTextSize());
        }
    }

    public void setLineSpacing(float spacing) {
        if (hostView == null) return;
        ((TextView) hostView).setLineSpacing(spacing, 1);
    }

    // With a placeholder font size, the hint becomes a SpannableString with an absolute pixel size
    // and, if set, a colour span. On any failure, or without a font size, it falls back to a plain
    // hint that uses the hint text colour.
    private void applyPlaceholder() {
        if (placeholder == null || hostView == null) return;
        if (!TextUtils.isEmpty(placeholderFontSize)) {
            try {
                int fontSize = (int) ValueConverter.toScaledFloat(placeholderFontSize, 0.05f * 750, density);
                SpannableString ss = new SpannableString(placeholder);
                AbsoluteSizeSpan as = new AbsoluteSizeSpan(fontSize, false);
                ss.setSpan(as, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (!TextUtils.isEmpty(placeholderColor)) {
                    int color = ColorUtil2.parseColor(placeholderColor);
                    ForegroundColorSpan fs = new ForegroundColorSpan(color);
                    ss.setSpan(fs, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    Log.d(TAG, "mPlaceholderColorStr is null");
                }
                ((TextView) hostView).setHint(ss);
            } catch (Exception err) {
                Log.d(TAG, "setPlaceholder err:" + err);
                if (!TextUtils.isEmpty(placeholderColor)) {
                    setPlaceholderColor(placeholderColor);
                }
                ((TextView) hostView).setHint(placeholder);
            }
        } else {
            if (!TextUtils.isEmpty(placeholderColor)) {
                setPlaceholderColor(placeholderColor);
            }

            ((TextView) hostView).setHint(placeholder);
        }
    }

    private void setPlaceholderColor(String color) {
        if (TextUtils.isEmpty(color) || hostView == null) {
            return;
        }
        int intColor = ColorUtil2.parseColor(color);
        ((TextView) hostView).setHintTextColor(intColor);
    }

    // Only acts under autoHeight, and skips the first layout, where oldh is 0. Growth from 80 to
    // 120 px scrolls the web view down by 40 if it can scroll down; shrinking scrolls it up by the
    // negative difference if it can scroll up. updateComponent is sent even when no scroll
    // happens.
    public void adjustScroll(int w, int h, int oldw, int oldh) {
        if (hostView == null) return;
        if (isAutoHeight()) {
            if (webView != null && oldh != 0) {
                int scrollDis = h - oldh;
                if (scrollDis > 0 && webView.canScrollVertically(1)) {
                    webView.scrollBy(0, scrollDis);
                }
            }
            if (webView != null && oldh != 0) {
                int scrollDis = h - oldh;
                if (scrollDis < 0 && webView.canScrollVertically(-1)) {
                    webView.scrollBy(0, scrollDis);
                }
            }
            sendMessageToWebview("message", "updateComponent");
        }
    }

    // Keeps at most one LengthFilter in the view's filter array: it is replaced in place,
    // appended, or removed for negative limits. Any other filters stay in their order.
    public void setMaxLength(int maxLength) {
        if (hostView == null) return;
        InputFilter[] filters = ((TextView) hostView).getFilters();
        int origin = Integer.MIN_VALUE;
        int lef = -1;
        for (int i = 0; i < filters.length; i++) {
            if (filters[i] instanceof InputFilter.LengthFilter) {
                // getMax exists from API 21. Below that, origin stays at MIN_VALUE, so the filter
                // is always rebuilt.
                if (Build.VERSION.SDK_INT >= 21) {
                    origin = ((InputFilter.LengthFilter) filters[i]).getMax();
                }
                lef = i;
                break;
            }
        }
        if (maxLength == origin) {
            return;
        }
        // Removes the length filter by shifting the later filters left, e.g. [A, L, B] with lef 1
        // becomes [A, B]. With no length filter present, nothing changes.
        if (maxLength < 0) {
            if (lef >= 0) {
                InputFilter[] dest = new InputFilter[filters.length - 1];
                for (int i = 0; i < dest.length; i++) {
                    if (i < lef) {
                        dest[i] = filters[i];
                    } else {
                        dest[i] = filters[i + 1];
                    }
                }
                ((TextView) hostView).setFilters(dest);
            }
            return;
        }
        if (lef >= 0) {
            filters[lef] = new InputFilter.LengthFilter(maxLength);
            ((TextView) hostView).setFilters(filters);
        } else {
            InputFilter[] dest = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, dest, 0, filters.length);
            dest[filters.length] = new InputFilter.LengthFilter(maxLength);
            ((TextView) hostView).setFilters(dest);
        }
    }

    public boolean isAdjustPosition() {
        return adjustPosition;
    }

    public int getCursorSpacing() {
        return cursorSpacing;
    }

    // Clearing focus runs the blur branch of the focus listener, when one is set, and that branch
    // removes the view.
    public void setFocus(boolean focus) {
        if (hostView == null) return;
        if (focus) {
            ((TextView) hostView).setFocusable(true);
            ((TextView) hostView).setFocusableInTouchMode(true);
            ((TextView) hostView).requestFocus();
        } else {
            ((TextView) hostView).clearFocus();
        }
    }

    public void setCursor(int pos) {
        if (hostView == null || ((TextView) hostView).getText() == null) {
            return;
        }
        // While an input event is pending, the page's cursor is ignored so the user's caret is not
        // moved. Positions outside 0..length are ignored as well.
        if (!inputRunnable.ready) {
            return;
        }
        int len = ((TextView) hostView).getText().length();
        if (pos >= 0 && pos <= len) {
            ((EditText) hostView).setSelection(pos);
        }
    }

    // Sends the current text only when bindconfirm is bound.
    public void dispatchConfirm() {
        Log.d(TAG, "clickConfirm ");
        if (hasBindConfirm && hostView != null) {
            try {
                JSONObject params = new JSONObject();
                params.put("value", ((TextView) hostView).getText().toString());
                sendEvent("bindconfirm", "eventhandle", params);
            } catch (JSONException e) {
                Log.e(TAG, "Error:" + e);
            }
        }
    }

    // Clamps the stored range to the text and writes the clamped values back into the fields. For
    // example, with 5 characters, start 3 and end 10 select 3..5, and start 7 with end 4 collapses
    // to 4..4. The view is focused before the selection is set.
    public void applySelection() {
        if (hostView == null || -1 == selectionEnd || -1 == selectionStart) {
            return;
        }
        if (selectionStart > ((TextView) hostView).length()) {
            selectionStart = ((TextView) hostView).length();
        }
        if (selectionEnd < 0 || selectionEnd > ((TextView) hostView).length()) {
            selectionEnd = ((TextView) hostView).length();
        }
        if (selectionStart < 0 || selectionStart > selectionEnd) {
            selectionStart = selectionEnd;
        }
        setFocus(true);
        ((EditText) hostView).setSelection(selectionStart, selectionEnd);
    }


    // Returns early when size and position already match. When only the position differs, the size
    // fields are left as they are and just x and y are updated.
    @Override
    protected void refreshLayout() {
        if (hostView == null) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = ((TextView) hostView).getLayoutParams();
        if (layoutParams.width == getWidth() && layoutParams.height == getHeight()) {
            if (!(layoutParams instanceof AbsoluteLayout.LayoutParams)) {
                return;
            }
            if (((AbsoluteLayout.LayoutParams) layoutParams).x == getLeft() &&
                    ((AbsoluteLayout.LayoutParams) layoutParams).y == getTop()) {
                Log.d(TAG, "updateComponent layout is no need to update. Id " + ref);
                return;
            }
        } else {
            layoutParams.width = getWidth();
            layoutParams.height = getHeight();
        }

        if (layoutParams instanceof AbsoluteLayout.LayoutParams) {
            ((AbsoluteLayout.LayoutParams) layoutParams).x = getLeft();
            ((AbsoluteLayout.LayoutParams) layoutParams).y = getTop();
        }
        ((TextView) hostView).requestLayout();
    }

    // Listeners are cleared before the view is detached, and hostView is nulled so repeat calls
    // return at once.
    @Override
    public void destroy() {
        if (hostView == null)
            return;
        clearListeners();
        ViewGroup parent = (ViewGroup) ((TextView) hostView).getParent();
        if (parent != null) {
            parent.removeView(hostView);
        } else {
            Log.d(TAG, "textarea do not removeView parent is null");
        }
        hostView = null;
        super.destroy();
    }

    // ready is true only when no input send is pending. It is set to false when a send is
    // scheduled and back to true after sendEvent has run. If building the params throws, it stays
    // false.
    private class SendInputRunnable implements Runnable {
        public String value = "";
        public int cursor = 0;
        public boolean ready = true;

        @Override
        public void run() {
            try {
                JSONObject params = new JSONObject();
                params.put("value", value);
                params.put("cursor", cursor);
                sendEvent("bindinput", "eventhandle", params);
                ready = true;
            } catch (JSONException e) {
                Log.w(TAG, "SendInputRunnable JSONException:" + e);
            }
        }
    }
}
