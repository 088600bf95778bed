/*
 * Puts a native single-line edit field into a web view page and keeps it in step with the page:
 * JSON props and styles are applied to the view, and edits, focus, blur and keyboard confirm
 * actions are sent back as "eventhandle" events. applyProps and applyStyles pass each key to
 * setProperty, which stores a field and then calls a setter that changes hostView; nearly every
 * setter returns early while hostView is null. Input events go through one shared
 * SendInputRunnable posted on a main-looper Handler, and its ready flag and pending value also
 * decide whether setValue and setCursor may act. Losing focus sends bindblur, hides the keyboard
 * and posts destroy, which removes the listeners and detaches the view.
 */
package org.brivirel.webviewapp.component.input;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Iterator;

import org.brivirel.webviewapp.app.QaWebView;
import org.brivirel.webviewapp.component.NativeComponent;
import org.brivirel.webviewapp.component.edit.WebEditText;
import org.brivirel.webviewapp.component.edit.customkeyboard.CustomKeyboardManager;
import org.brivirel.webviewapp.extentions.Action;
import org.brivirel.webviewapp.extentions.Parameter;
import org.brivirel.webviewapp.util.ColorUtil2;
import org.brivirel.webviewapp.util.ValueConverter;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the component as "n-input"; the values listed for type and confirmType are the ones
 * mapped by applyInputType and setConfirmType, and any other value falls to the text or done
 * branch there.
 */
@Action(name = "n-input", parameters = {
        @Parameter(name = "value"), @Parameter(name = "type",
        values = {"text", "number", "idcard", "digit"}), @Parameter(name = "password"), @Parameter(
        name = "placeholder"), @Parameter(
        name = "placeholderStyle"), @Parameter(name = "placeholderClass"), @Parameter(
        name = "disabled"), @Parameter(name = "maxlength"), @Parameter(
        name = "cursorSpacing"), @Parameter(name = "focus"), @Parameter(
        name = "confirmType",
        values = {"send", "search", "next", "go", "done"}), @Parameter(name = "confirmHold"), @Parameter(
        name = "cursor"), @Parameter(name = "selectionStart"), @Parameter(
        name = "selectionEnd"), @Parameter(name = "adjustPosition"), @Parameter(
        name = "bindinput"), @Parameter(name = "bindfocus"), @Parameter(name = "bindblur"), @Parameter(
        name = "bindconfirm")})
public class Input extends NativeComponent {
    private static final String TAG = "Input";

    // Changed only by setType with a non-empty string, and stored even when no view exists yet, so
    // isTextType and getType report the last requested type.
    private String inputType = "text";

    // One runnable instance is shared by every input event, and each change cancels it before
    // reposting it, so at most one bindinput event is ever waiting.
    private SendInputRunnable sendInputRunnable = new SendInputRunnable();
    private FocusRunnable focusRunnable = new FocusRunnable();
    private Handler handler;
    private TextWatcher textWatcher;
    // Text last reported or last set by setValue; the watcher compares the new text with it to
    // skip unchanged text and to tell a deletion (shorter) from an addition.
    private String lastValue;
    private TextView.OnEditorActionListener editorActionListener;
    private View.OnFocusChangeListener focusChangeListener;
    // Only bindInputEnabled and bindConfirmEnabled are read elsewhere; the focus listener sends
    // bindfocus and bindblur whatever the other two flags hold.
    private boolean bindInputEnabled;
    private boolean bindBlurEnabled;
    private boolean bindFocusEnabled;
    private boolean bindConfirmEnabled;
    private String placeholder;
    private String placeholderColor;
    private String placeholderFontSize;
    private boolean confirmHold;
    private boolean adjustPosition;
    // For cursor, selectionStart and selectionEnd, -1 means unset: setCursor ignores negative
    // values and applySelection does nothing while either bound is -1.
    private int cursor;
    // Kept in pixels: setProperty multiplies the incoming value by the display density.
    private int cursorSpacing;
    private int selectionStart;
    private int selectionEnd;
    // 6 equals EditorInfo.IME_ACTION_DONE, the same action setConfirmType uses for "done" and for
    // unknown types.
    private int imeOptions;
    private boolean password;

    // Selection and cursor fields start at -1, meaning unset; the Handler is bound to the main
    // looper so input events are sent on the UI thread whatever thread posts them.
    public Input(QaWebView webview, Context context, String ref) {
        super(webview, context, ref);
        selectionStart = -1;
        selectionEnd = -1;
        cursor = -1;
        cursorSpacing = 0;
        lastValue = "";
        adjustPosition = true;
        imeOptions = 6;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View createViewImpl() {
        // The base class calls this to build its host view.
        return createEditText();
    }

    public TextView createEditText() {
        // Style is applied before listeners are attached, and the component is handed to the view
        // so the view can reach it.
        TextView textView = new WebEditText(context);
        applyDefaultStyle(textView);
        attachListeners(textView);
        ((WebEditText) textView).setmComponent(this);
        return textView;
    }

    private void applyDefaultStyle(TextView editText) {
        // 2.5 × 15 gives 37.5 px, the same default that setProperty and updatePlaceholder pass to
        // toScaledFloat for font sizes.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (2.5 * 15.0));
        editText.setTextColor(0xde000000); // 87%
        editText.setHintTextColor(0x61000000); // 38%
        editText.setBackground(null);
        editText.setPadding(0, 0, 0, 0);
        editText.setSingleLine();
        editText.setGravity(android.view.Gravity.CENTER_VERTICAL);
        setMaxLength(140);
        // Resets the field to done before applying it, so a fresh view always starts with the done
        // action.
        imeOptions = 6;
        editText.setImeOptions(imeOptions);
    }

    private void attachListeners(TextView view) {
        if (view == null) {
            return;
        }
        // Each listener is built once and reused; removeListener and removeAllListeners set the
        // field back to null, so the next call here builds a new one.
        if (focusChangeListener == null) {
            focusChangeListener = new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Gaining focus reports the current text as bindfocus.
                    if (hasFocus) {
                        try {
                            if (hostView != null) {
                                JSONObject js = new JSONObject();
                                js.put("value", ((TextView) hostView).getText().toString());
                                sendEvent("bindfocus", "eventhandle", js);
                            } else {
                                Log.d(TAG, "BINDFOCUS send error host is null.");
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "Error:" + e);
                        }
                    } else {
                        // Losing focus reports bindblur, hides the soft keyboard, and schedules
                        // destroy, so a blur ends the life of this component.
                        try {
                            if (hostView != null) {
                                JSONObject js = new JSONObject();
                                js.put("value", ((TextView) hostView).getText().toString());
                                sendEvent("bindblur", "eventhandle", js);
                                InputMethodManager manager = (InputMethodManager) context
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (manager != null && hostView != null) {
                                    manager.hideSoftInputFromWindow(
                                            ((TextView) hostView).getWindowToken(), 0);
                                }
                                ((TextView) hostView).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Posted rather than called directly, so destroy runs on a
                                        // later pass of the message loop, after this focus
                                        // callback has returned.
                                        destroy();
                                    }
                                });
                            } else {
                                Log.d(TAG, "BINDBLUR send error host is null.");
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "Error:" + e);
                        }
                        // Placed outside the try, so the custom keyboard is hidden even when
                        // hostView is null or building the JSON fails.
                        CustomKeyboardManager.getInstance().hide();
                    }
                }
            };
        }
        view.setOnFocusChangeListener(focusChangeListener);
        if (editorActionListener == null) {
            editorActionListener = new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only these five actions are handled; any other action id skips the block and
                    // returns false, leaving the framework to handle it.
                    if (EditorInfo.IME_ACTION_SEARCH == actionId ||
                            EditorInfo.IME_ACTION_SEND == actionId ||
                            EditorInfo.IME_ACTION_NEXT == actionId ||
                            EditorInfo.IME_ACTION_GO == actionId ||
                            EditorInfo.IME_ACTION_DONE == actionId) {
                        Log.d(TAG, "IME_ACTION_ID " + actionId);
                        if (bindConfirmEnabled) {
                            try {
                                if (hostView != null) {
                                    JSONObject js = new JSONObject();
                                    js.put("value", ((TextView) hostView).getText().toString());
                                    sendEvent("bindconfirm", "eventhandle",
                                            js);
                                } else {
                                    Log.d(TAG, "BINDCONFIRM send error host is null.");
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, "Error:" + e);
                            }
                        }
                        // With confirmHold the action is consumed and focus stays; without it
                        // clearFocus runs the blur path above, which sends bindblur and destroys
                        // the component.
                        if (confirmHold) {
                            return true;
                        }
                        if (hostView != null) {
                            ((TextView) hostView).clearFocus();
                        } else {
                            Log.d(TAG, "editorListener do not clear focus host is null!");
                        }
                    }
                    return false;
                }
            };
        }
        view.setOnEditorActionListener(editorActionListener);
    }

    public boolean isTextType() {
        return inputType.equals("text");
    }

    public String getType() {
        return inputType;
    }

    @Override
    protected void refreshLayout() {
        // Nothing to do once the view has been destroyed.
        if (hostView == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = ((TextView) hostView).getLayoutParams();
        // A size change writes the new size and then falls through to also write the position;
        // with the size unchanged, only AbsoluteLayout params whose x or y differ go on. Example:
        // width 200 to 240 at the same x and y updates both and requests a layout, while same size
        // and same position returns here.
        if (layoutParams.width != getWidth() || layoutParams.height != getHeight()) {
            layoutParams.width = getWidth();
            layoutParams.height = getHeight();
        } else {
            if (!(layoutParams instanceof AbsoluteLayout.LayoutParams)) {
                return;
            }
            AbsoluteLayout.LayoutParams temp = (AbsoluteLayout.LayoutParams) layoutParams;
            if (temp.x == getLeft() && temp.y == getTop()) {
                Log.d(TAG, "updateComponent layout is no need to update. Id " + ref);
                return;
            }
        }
        if (layoutParams instanceof AbsoluteLayout.LayoutParams) {
            AbsoluteLayout.LayoutParams temp = (AbsoluteLayout.LayoutParams) layoutParams;
            temp.x = getLeft();
            temp.y = getTop();
        }
        ((TextView) hostView).requestLayout();
    }

    @Override
    public void destroy() {
        // A second call, or a call after the blur path, returns here.
        if (hostView == null) {
            return;
        }
        // Must run while hostView is still set, because removeAllListeners returns at once when
        // hostView is null.
        removeAllListeners();
        View parent = (View) ((TextView) hostView).getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(hostView);
        } else {
            Log.d(TAG, "do not removeView parent is null");
        }
        // From here on every setter returns at its hostView check.
        hostView = null;
        super.destroy();
    }

    @Override
    public void applyProps(JSONObject props) {
        // Each key goes through setProperty, so unknown keys are ignored; a JSONException stops
        // the loop, leaving the keys handled before it applied and the rest unapplied.
        if (props == null) {
            return;
        }
        try {
            Iterator<String> it = props.keys();
            while (it.hasNext()) {
                String key = it.next().intern();
                setProperty(key, props.get(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error:" + e);
        }
    }

    @Override
    public void applyStyles(JSONObject styles) {
        if (styles == null) {
            return;
        }
        try {
            Iterator<String> it = styles.keys();
            while (it.hasNext()) {
                String key = it.next().intern();
                setProperty(key, styles.get(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error:" + e);
        }
        // Runs once after all style keys, whichever keys were present.
        setPadding(hostView);
    }

    // Props and styles share this switch. It returns true for every key it knows, including
    // placeholderClass, focus and autoFocus, which change nothing, and false for all others.
    protected boolean setProperty(String key, Object value) {
        switch (key) {
            case "value":
                // A null or non-string value falls back to the empty string.
                setValue(ValueConverter.asStringOr(value, ""));
                return true;
            case "type":
                setType(ValueConverter.asString(value));
                return true;
            case "password":
                // Stored before setPassword so that a later applyInputType for the text type sees
                // it.
                password = ValueConverter.toBoolean(value, false);
                setPassword(password);
                return true;
            case "placeholder":
                placeholder = ValueConverter.asStringOr(value, "");
                updatePlaceholder();
                return true;
            case "placeholderStyle":
                // The value is a JSON object in string form, and only its color and fontSize
                // entries are read. Example: {"color":"#999","fontSize":"14"} sets both fields and
                // rebuilds the hint. An entry that is absent keeps its earlier value, and a string
                // that cannot be parsed is logged with the fields unchanged.
                try {
                    JSONObject json =
                            new JSONObject(ValueConverter.asStringOr(value, ""));
                    Iterator<String> it = json.keys();
                    while (it.hasNext()) {
                        String key1 = it.next().intern();
                        if (key1.equals("color")) {
                            placeholderColor = json
                                    .getString("color");
                        } else {
                            if (key1.equals("fontSize")) {
                                placeholderFontSize = json
                                        .getString("fontSize");
                            }
                        }
                    }
                    updatePlaceholder();
                } catch (JSONException e) {
                    Log.d(TAG, "PLACEHOLDER_STYLE JSONException:" + e);
                }
                return true;
            case "placeholderClass":
                return true;
            case "disabled":
                setDisabled(ValueConverter.toBoolean(value, false));
                return true;
            case "maxlength":
                // 140 is used when the value cannot be converted; a negative number removes the
                // length limit altogether.
                setMaxLength(ValueConverter.toInt(value, 140));
                return true;
            case "cursorSpacing":
                // Example: 10 at density 2.75 gives 27.5, which Math.round turns into 28 px.
                cursorSpacing = Math.round(ValueConverter.toInt(value, 0)
                        * context.getResources().getDisplayMetrics().density);
                return true;
            // Accepted so they count as handled, but focus is not changed here.
            case "autoFocus":
            case "focus":
                return true;
            case "confirmType":
                // Values not in the list end up as done in setConfirmType.
                setConfirmType(ValueConverter.asStringOr(value, "done"));
                return true;
            case "confirmHold":
                confirmHold = ValueConverter.toBoolean(value, false);
                return true;
            case "cursor":
                // The default -1 leaves the caret alone, since setCursor accepts only 0 to the
                // text length.
                cursor = ValueConverter.toInt(value, -1);
                setCursor(cursor);
                return true;
            case "selectionStart":
                // Each bound triggers applySelection, which waits until both bounds are set; the
                // first one to arrive therefore has no effect on its own.
                selectionStart = ValueConverter.toInt(value, -1);
                applySelection();
                return true;
            case "selectionEnd":
                selectionEnd = ValueConverter.toInt(value, -1);
                applySelection();
                return true;
            case "adjustPosition":
                adjustPosition = ValueConverter
                        .toBoolean(value, true);
                return true;
            case "bindinput":
            case "bindfocus":
            case "bindblur":
            case "bindconfirm":
                // setBindingFlag returns without storing the flag when the view does not exist
                // yet.
                setBindingFlag(key, ValueConverter.toBoolean(value, false));
                return true;
            case "fontSize":
                // The value is scaled with the component's density, falling back to 37.5, and the
                // result is cut to an int before being used as a pixel size.
                setFontSize((int) ValueConverter.toScaledFloat(value, 37.5F,
                        density));
                return true;
            case "color":
                setColor(ValueConverter.asString(value));
                return true;
            // Unknown keys are left for the caller to ignore.
            default:
                return false;
        }
    }

    private void setBindingFlag(String event, boolean enable) {
        // With no view the flag is not stored and no listener is added or removed.
        if (TextUtils.isEmpty(event) || hostView == null) {
            return;
        }
        switch (event) {
            case "bindinput":
                bindInputEnabled = enable;
                break;
            case "bindfocus":
                bindFocusEnabled = enable;
                break;
            case "bindblur":
                bindBlurEnabled = enable;
                break;
            case "bindconfirm":
                bindConfirmEnabled = enable;
                break;
            default:
                break;
        }
        // bindfocus and bindblur share a single focus listener, so disabling either one removes
        // both events as well as the keyboard hiding and destroy that follow a blur.
        if (enable) {
            addListener(event);
        } else {
            removeListener(event);
        }
    }

    // The listener field is set back to null with the view's listener, so a later addListener or
    // attachListeners builds a new one instead of reusing a detached one.
    protected void removeListener(String event) {
        if (TextUtils.isEmpty(event) || hostView == null) {
            return;
        }
        if ("bindinput".equals(event)) {
            ((TextView) hostView).removeTextChangedListener(textWatcher);
            textWatcher = null;
        } else if ("bindfocus".equals(event)
                || "bindblur".equals(event)) {
            ((TextView) hostView).setOnFocusChangeListener(null);
            focusChangeListener = null;
        } else if ("bindconfirm".equals(event)) {
            ((TextView) hostView).setOnEditorActionListener(null);
            editorActionListener = null;
        }
    }

    // Clears all three listener kinds in one call; destroy relies on this before detaching the
    // view.
    protected void removeAllListeners() {
        if (hostView == null) {
            return;
        }
        ((TextView) hostView).removeTextChangedListener(textWatcher);
        textWatcher = null;
        ((TextView) hostView).setOnFocusChangeListener(null);
        focusChangeListener = null;
        ((TextView) hostView).setOnEditorActionListener(null);
        editorActionListener = null;
    }

    // Does nothing with no view; bindinput adds the text watcher, bindconfirm sets the editor
    // action listener, and bindfocus or bindblur reinstall the focus listener only if it was
    // removed.
    protected void addListener(String key) {
        if (TextUtils.isEmpty(key) || hostView == null) {
            return;
        }
        if ("bindinput".equals(key)) {
            if (textWatcher == null) {
                textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                            int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String value = s.toString();
                        // The lastValue check means text set by setValue, which updates lastValue
                        // first, does not echo back as bindinput.
                        if (bindInputEnabled && !value.equals(lastValue)) {
                            // Deletions are debounced: each one cancels the pending send and
                            // restarts a 120 ms delay, so a fast run of deletions sends one event.
                            // Example: "abc" to "ab" to "a" within 120 ms reports only "a".
                            // Additions cancel any pending send and post at once.
                            if (value.length() < lastValue.length()) { //delete
                                //delay 120ms to send
                                if (handler != null && sendInputRunnable != null) {
                                    handler.removeCallbacks(sendInputRunnable);
                                    // ready stays false until the runnable runs, which makes
                                    // setValue and setCursor hold back while an event is waiting.
                                    sendInputRunnable.ready = false;
                                    sendInputRunnable.value = value;
                                    // The caret is captured now, at the change, not when the event
                                    // is sent.
                                    sendInputRunnable.cursor = ((TextView) hostView)
                                            .getSelectionStart();
                                    handler.postDelayed(sendInputRunnable, 120);
                                }
                            } else { //add
                                //add send now
                                if (handler != null && sendInputRunnable != null) {
                                    handler.removeCallbacks(sendInputRunnable);
                                    sendInputRunnable.ready = false;
                                    sendInputRunnable.value = value;
                                    sendInputRunnable.cursor = ((TextView) hostView)
                                            .getSelectionStart();
                                    handler.post(sendInputRunnable);
                                }
                            }
                            // Updated at once, even while the event is still waiting to be sent.
                            lastValue = value;
                        }
                    }
                };
                ((TextView) hostView).addTextChangedListener(textWatcher);
            } else {
                // A watcher already exists and is already attached, so it is not added a second
                // time.
                Log.d(TAG, "TextWatcher is not null.");
            }
        } else if ("bindconfirm".equals(key)) {
            // Reuses an existing listener when there is one; either way it is set on the view
            // again.
            if (editorActionListener == null) {
                editorActionListener = new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (EditorInfo.IME_ACTION_SEARCH == actionId ||
                                EditorInfo.IME_ACTION_SEND == actionId ||
                                EditorInfo.IME_ACTION_NEXT == actionId ||
                                EditorInfo.IME_ACTION_GO == actionId ||
                                EditorInfo.IME_ACTION_DONE == actionId) {
                            Log.d(TAG, "IME_ACTION_ID " + actionId);
                            if (bindConfirmEnabled) {
                                try {
                                    JSONObject js = new JSONObject();
                                    js.put("value", ((TextView) hostView).getText().toString());
                                    sendEvent("bindconfirm", "eventhandle",
                                            js);
                                } catch (JSONException e) {
                                    Log.e(TAG, "Error:" + e);
                                }
                            }
                            if (confirmHold) {
                                return true;
                            }
                            if (hostView != null) {
                                ((TextView) hostView).clearFocus();
                            } else {
                                Log.d(TAG, "editorListener do not clear focus host is null!");
                            }
                        }
                        return false;
                    }
                };
            }
            ((TextView) hostView).setOnEditorActionListener(editorActionListener);
        } else if ("bindfocus".equals(key) || "bindblur".equals(key)) {
            // attachListeners also sets the editor action listener on the view again, building a
            // new one only if the field is null.
            if (focusChangeListener == null) {
                attachListeners((TextView) hostView);
            }
        }
    }

    public boolean isAdjustPosition() {
        return adjustPosition;
    }

    public int getCursorSpacing() {
        return cursorSpacing;
    }

    // Applies page text to the view and then moves the caret to the end, to the cursor prop, or to
    // the selection.
    public void setValue(String value) {
        if (value == null || hostView == null) {
            return;
        }

        // Same text returns early, so the caret and selection are not disturbed.
        if (((TextView) hostView).getText().toString().equals(value)) {
            return;
        }

        // While an input event is waiting, a value that differs from the waiting one is dropped,
        // so an older page value cannot overwrite text typed since. Example: pending "ab" with
        // incoming "a" is ignored.
        if (!sendInputRunnable.ready && !sendInputRunnable.value.equals(value)) {
            return;
        }

        // Set before setText so that the watcher sees no change and does not send this value back
        // to the page.
        lastValue = value;
        ((TextView) hostView).setText(value);
        // The caret goes to the end first; the cursor and selection props then override it if they
        // are set.
        int len = ((TextView) hostView).getText().length();
        ((EditText) hostView).setSelection(len);
        //update cursor
        setCursor(cursor);
        //update select
        applySelection();
    }

    // Skipped while an input event is waiting. Example: for "hello" (length 5) a cursor of 5 is
    // applied and 6 or -1 is ignored.
    public void setCursor(int cursor) {
        if (hostView == null || ((TextView) hostView).getText() == null) {
            return;
        }
        if (!sendInputRunnable.ready) {
            return;
        }
        int len = ((TextView) hostView).getText().length();
        if (cursor >= 0 && cursor <= len) {
            ((EditText) hostView).setSelection(cursor);
        }
    }

    // Clamps the stored bounds to the text, then focuses the field and selects. Example: length 4
    // with start 5 and end 3 makes start 4, then start exceeds end so start becomes 3, giving a
    // caret at 3. The clamped values are kept in the fields.
    public void applySelection() {
        if (hostView == null || -1 == selectionEnd || -1 == selectionStart) {
            return;
        }
        if (selectionStart > ((TextView) hostView).length()) {
            selectionStart = ((TextView) hostView).length();
        }

        // -1 has already returned above, so only other negative values reach this branch and
        // become the text length.
        if (selectionEnd < 0 || selectionEnd > ((TextView) hostView).length()) {
            selectionEnd = ((TextView) hostView).length();
        }

        if (selectionStart < 0 || selectionStart > selectionEnd) {
            selectionStart = selectionEnd;
        }
        // Focusing the field sends bindfocus through the focus listener.
        setFocus(true);
        ((EditText) hostView).setSelection(selectionStart, selectionEnd);
    }

    // The size is in pixels; zero or negative sizes are ignored.
    public void setFontSize(int size) {
        if (size <= 0 || hostView == null) {
            return;
        }
        ((TextView) hostView)
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (size));
    }

    // An empty colour string is ignored; parsing is left to ColorUtil2.
    public void setColor(String color) {
        if (TextUtils.isEmpty(color) || hostView == null) {
            return;
        }
        int colorValue = ColorUtil2.parseColor(color);
        ((TextView) hostView).setTextColor(colorValue);
    }

    // Without a placeholder font size the hint is plain text and its colour is set on the view.
    // With a size, the colour and size are carried by spans inside the hint text. Any exception
    // while building the spans falls back to the plain path.
    public void updatePlaceholder() {
        if (placeholder == null || hostView == null) {
            return;
        }

        if (TextUtils.isEmpty(placeholderFontSize)) {
            if (!TextUtils.isEmpty(placeholderColor)) {
                setPlaceholderColor(placeholderColor);
            }
            ((TextView) hostView).setHint(placeholder);
        } else {
            try {
                int size = (int) ValueConverter.toScaledFloat(placeholderFontSize, 37.5F,
                        density);
                SpannableString spannableString = new SpannableString(placeholder);
                // false means the size is in pixels, not density-independent units.
                AbsoluteSizeSpan span = new AbsoluteSizeSpan(size, false);
                spannableString.setSpan(span, 0, spannableString.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                if (!TextUtils.isEmpty(placeholderColor)) {
                    int colorValue = ColorUtil2.parseColor(placeholderColor);
                    ForegroundColorSpan fSpan = new ForegroundColorSpan(colorValue);
                    spannableString
                            .setSpan(fSpan, 0, spannableString.length(),
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
                ((TextView) hostView).setHint(spannableString);
            } catch (Exception e) {
                Log.d(TAG, "setPlaceholder err:" + e);
                if (!TextUtils.isEmpty(placeholderColor)) {
                    setPlaceholderColor(placeholderColor);
                }
                ((TextView) hostView).setHint(placeholder);
            }
        }
    }

    public void setPlaceholderColor(String color) {
        if (TextUtils.isEmpty(color) || hostView == null) {
            return;
        }
        int colorValue = ColorUtil2.parseColor(color);
        ((TextView) hostView).setHintTextColor(colorValue);
    }

    // inputType is recorded before the view check, so the type is remembered but not applied when
    // there is no view.
    private void setType(String type) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        inputType = type;
        if (hostView == null) {
            return;
        }
        applyInputType(type, (TextView) hostView);
    }

    // The number, idcard and digit types restrict input through key listeners only. The text type
    // resets the input type only when the field is currently a password field or has a digits key
    // listener, and the password prop is off.
    private void applyInputType(String type, TextView host) {
        if (hostView == null) {
            return;
        }
        // The number, idcard and digit cases only swap the key listener, which limits the
        // characters that can be entered.
        switch (type) {
            case "number":
                ((TextView) hostView)
                        .setKeyListener(DigitsKeyListener
                                .getInstance("0123456789"));
                break;
            case "idcard":
                ((TextView) hostView)
                        .setKeyListener(DigitsKeyListener
                                .getInstance("0123456789X"));
                break;
            case "digit":
                ((TextView) hostView)
                        .setKeyListener(DigitsKeyListener
                                .getInstance("0123456789."));
                break;
            default:
                //text
                if (!password && (isPasswordInputType(((TextView) hostView).getInputType())
                        || ((TextView) hostView).getKeyListener() instanceof DigitsKeyListener)) {
                    ((TextView) hostView).setInputType(InputType.TYPE_CLASS_TEXT);
                }
                break;
        }
    }

    // Switches only between plain text and the text password variation, and checks the current
    // type first to skip a redundant setInputType. Turning it off resets the input type to
    // TYPE_CLASS_TEXT, which drops any other flags.
    public void setPassword(boolean passWd) {
        if (hostView == null) {
            return;
        }
        if (passWd) {
            if (!isPasswordInputType(((TextView) hostView).getInputType())) {
                ((TextView) hostView).setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                Log.d(TAG, "setPassWd is passwd don't need to setInputType");
            }
        } else {
            if (isPasswordInputType(((TextView) hostView).getInputType())) {
                ((TextView) hostView).setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }
    }

    public void setDisabled(boolean disable) {
        if (hostView == null) {
            return;
        }
        ((TextView) hostView).setEnabled(!disable);
    }

    // Replaces the first LengthFilter, appends one if there is none, or removes it for a negative
    // value, and leaves other filters in place. A value of 0 installs a filter that blocks new
    // characters.
    public void setMaxLength(int maxlength) {
        if (hostView == null) {
            return;
        }
        InputFilter[] filters = ((TextView) hostView).getFilters();
        int curMaxLen = Integer.MIN_VALUE;
        int filterLengthIndex = -1;
        for (int i = 0; i < filters.length; i++) {
            if (filters[i] instanceof InputFilter.LengthFilter) {
                filterLengthIndex = i;
                // getMax is read only on API 21 and above; below that curMaxLen stays at
                // MIN_VALUE, so the check below never matches and the filter is always rebuilt.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    curMaxLen = ((InputFilter.LengthFilter) filters[i]).getMax();
                }
                break;
            }
        }

        // Returns when the limit has not changed, so the filters are not set again.
        if (maxlength == curMaxLen) {
            return;
        }

        if (maxlength < 0) { //delete LengthFilter
            if (filterLengthIndex < 0) {
                return;
            }

            // Example: [A, Length, B] with the Length filter at index 1 becomes [A, B]; items
            // after that index shift down by one.
            InputFilter[] filtersNew = new InputFilter[filters.length - 1];
            for (int i = 0; i < filtersNew.length; i++) {
                if (i < filterLengthIndex) {
                    filtersNew[i] = filters[i];
                } else {
                    filtersNew[i] = filters[i + 1];
                }
            }
            ((TextView) hostView).setFilters(filtersNew);
            return;
        }

        if (filterLengthIndex >= 0) {
            filters[filterLengthIndex] = new InputFilter.LengthFilter(
                    maxlength);
            ((TextView) hostView).setFilters(filters);
        } else {
            InputFilter[] filtersNew = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, filtersNew, 0, filters.length);
            filtersNew[filters.length] = new InputFilter.LengthFilter(
                    maxlength);
            ((TextView) hostView).setFilters(filtersNew);
        }
    }

    // true makes the field focusable and requests focus, which sends bindfocus; false clears
    // focus, which goes through the blur path and ends in destroy.
    public void setFocus(boolean enable) {
        if (hostView == null) {
            return;
        }
        if (enable) {
            ((TextView) hostView).setFocusable(true);
            ((TextView) hostView).setFocusableInTouchMode(true);
            ((TextView) hostView).requestFocus();
        } else {
            ((TextView) hostView).clearFocus();
        }
    }

    // Replaces the whole ime options value, not just the action bits; unknown names use done.
    public void setConfirmType(String type) {
        if (hostView == null) {
            return;
        }
        switch (type) {
            case "search":
                imeOptions = EditorInfo.IME_ACTION_SEARCH;
                break;
            case "send":
                imeOptions = EditorInfo.IME_ACTION_SEND;
                break;
            case "next":
                imeOptions = EditorInfo.IME_ACTION_NEXT;
                break;
            case "go":
                imeOptions = EditorInfo.IME_ACTION_GO;
                break;
            case "done":
                imeOptions = EditorInfo.IME_ACTION_DONE;
                break;
            default:
                imeOptions = EditorInfo.IME_ACTION_DONE;
                break;
        }
        ((TextView) hostView).setImeOptions(imeOptions);
    }

    // Masks out the flag bits, so a password type that also has extra flags still counts. Example:
    // TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD | TYPE_TEXT_FLAG_NO_SUGGESTIONS returns true.
    // The visible-password variation does not match.
    private boolean isPasswordInputType(int inputType) {
        int variation =
                inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        return variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || variation == (InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                || variation == (InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    // Sets focus on the view, or clears it, according to focused, then shows or hides the soft
    // keyboard to match. focused starts false, so running it unchanged clears focus and hides the
    // keyboard.
    private class FocusRunnable implements Runnable {
        private boolean focused = false;

        @Override
        public void run() {
            if (hostView == null) {
                return;
            }
            if (focused) {
                ((TextView) hostView).setFocusable(true);
                ((TextView) hostView).setFocusableInTouchMode(true);
                ((TextView) hostView).requestFocus();
            } else {
                ((TextView) hostView).clearFocus();
            }
            // show or hide the soft keyboard
            InputMethodManager keyboard =
                    (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (keyboard != null) {
                if (focused) {
                    keyboard.showSoftInput(hostView, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    keyboard.hideSoftInputFromWindow(
                            ((TextView) hostView).getWindowToken(), 0);
                }
            }
        }
    }

    // The watcher sets value and cursor and clears ready before posting it; run sends them as
    // bindinput. ready is set back to true only after a successful send, so if building the JSON
    // throws, ready stays false.
    private class SendInputRunnable implements Runnable {
        public String value = "";
        public int cursor = 0;
        public boolean ready = true;

        @Override
        public void run() {
            try {
                JSONObject js = new JSONObject();
                js.put("value", value);
                js.put("cursor", cursor);
                sendEvent("bindinput", "eventhandle", js);
                ready = true;
            } catch (JSONException e) {
                Log.w(TAG, "SendInputRunnable JSONException:" + e);
            }
        }
    }
}
