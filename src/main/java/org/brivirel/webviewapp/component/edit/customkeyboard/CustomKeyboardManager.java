/*
 * Shows an in-app keyboard in place of the system input method for chosen EditText fields, through
 * one process-wide instance. bindActivity inflates the keyboard layout, adds it hidden to the
 * activity's content view and loads three key layouts, picking foldable variants from a flag read
 * once at construction. attachEditText then points the manager at a field, suppresses the system
 * keyboard, picks a layout by type and shows the panel; key presses edit that field's text through
 * keyActionListener. show and hide toggle visibility and notify the optional
 * KeyboardStateListener, and release or a new bindActivity removes the views and drops the
 * references.
 */
package org.brivirel.webviewapp.component.edit.customkeyboard;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.vivo.hybrid.common.util.SystemPropertiesUtils;

import java.lang.reflect.Method;

import org.brivirel.webviewapp.R;
import org.brivirel.webviewapp.util.DimensionUtil;

/**
 * keyboard manager which manages custom keyboard behaviours,
 * creates keyboards when bound to an activity, and brings the view to front when shown.
 */

public class CustomKeyboardManager {

    private static final String TAG = CustomKeyboardManager.class.getSimpleName();

    /**
     * keyboard types
     */
    private static final int INPUTMODE_NUMBER = 0;
    private static final int INPUTMODE_DIGIT = 1;
    /**
     * This type selects idCardKeyboard in attachEditText.
     */
    private static final int INPUTMODE_TELCODE = 2;

    /**
     * key code of the key that switches to the special keyboard
     */
    private static final int FLAG_SPECIAL_KEYBOARD = 19527;

    /**
     * Set by bindActivity and cleared by release; all keyboards and views are built against it,
     * and attachEditText refuses to run while it is null.
     */
    private Activity activity;

    /**
     * keyboards
     */
    private Keyboard numberKeyboard;
    private Keyboard digitKeyboard;
    private Keyboard idCardKeyboard;

    /**
     * keyboard view
     */
    private View keyboardContainer;
    /**
     * Found inside keyboardContainer once that is attached; its visibility is what isShowing, show
     * and hide test.
     */
    private CustomKeyboardView keyboardView;

    /**
     * edit view needs keyboard edit input
     */
    private EditText targetEditText;

    /**
     * listens for events happening in the virtual keyboard, mostly used for updating views
     */
    public interface KeyboardStateListener{

        /**
         * when show keyboard
         * @param editText focus editview
         * @param realKeyHeight keyboard height
         */
        void onShown(EditText editText, int realKeyHeight);

        /**
         * when hide keyboard
         */
        void onHidden();
    }

    /**
     * broadcast keyboard state changes
     */
    private KeyboardStateListener stateListener;

    /**
     * the callback is triggered when user action on keyboard. mostly used for delete or input content.
     */
    private KeyboardView.OnKeyboardActionListener keyActionListener = new KeyboardView.OnKeyboardActionListener() {
        // Edits the target field at its current selection: close hides the panel, delete removes
        // text, the special-keyboard code writes nothing, and any other code is inserted as one
        // character. The null text check comes first, so even the close key does nothing when
        // getText returns null.
        public void onKey(int primaryCode, int[] keyCodes)
        {
            Editable editable = targetEditText.getText();
            if (editable == null) {
                return;
            }

            // Both are -1 when the field has no selection; the branches below then only log and
            // change nothing.
            int start = targetEditText.getSelectionStart();
            int end = targetEditText.getSelectionEnd();

            if (primaryCode == Keyboard.KEYCODE_CANCEL) { // close keyboard button
                hide();
                return;
            }

            if (primaryCode == Keyboard.KEYCODE_DELETE) { // delete button
                if (editable.length() > 0) {
                    // With the cursor at 3 (start = end = 3) the character at index 2 is removed;
                    // with the cursor at 0 nothing is removed.
                    if (start == end) { // delete the char before with default setting, when start = end
                        if (start > 0) {
                            editable.delete(start - 1, start);
                        }else{
                            Log.d(TAG,"cursor is in first position, nothing need to delete.");
                        }
                    }else if(start >= 0 && end >= start){ // if end > start, delete between them
                        editable.delete(start, end);
                    }else{
                        Log.d(TAG,"keyboard delete start < end, " + "do not need to delete");
                    }
                }
                return;
            }

            // FLAG_SPECIAL_KEYBOARD is consumed here without writing any text.
            if (primaryCode == FLAG_SPECIAL_KEYBOARD) { // switch use special keyboard, do nothing.

            } else { // normal buttons, just input the value
                if(start >= 0 && end >= start){ // replace the selection with the key's char
                    // The code is cast to one char, so code 48 inserts "0", replacing whatever
                    // range was selected.
                    editable.replace(start, end, Character.toString((char) primaryCode));
                }else{
                    Log.d(TAG,"keyboard input start < end, " + "nothing need to input");
                }
            }
        }

        // The remaining callbacks are required by the interface and do nothing.
        public void onPress(int primaryCode){ }
        public void onRelease(int primaryCode){ }
        public void onText(CharSequence text) { }
        public void swipeLeft()      { }
        public void swipeRight()     { }
        public void swipeDown()      { }
        public void swipeUp()        { }
    };

    /**
     * 是否是折叠屏
     */
    private boolean foldable;

    /**
     * The foldable flag is read once here; initKeyboards reuses it for every later binding.
     */
    private CustomKeyboardManager() {
        foldable = SystemPropertiesUtils.isFoldable();
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialisation runs that creation exactly once, even across threads.
     */
    private static class InstanceHolder {
        private static final CustomKeyboardManager INSTANCE = new CustomKeyboardManager();
    }

    public static CustomKeyboardManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * destroyKeyboard must run before activity is cleared, because it finds the container's parent
     * through the activity's content view.
     */
    public void release(){
        destroyKeyboard();
        activity = null;
        stateListener = null;
        targetEditText = null;
    }

    public void bindActivity(Activity activity){
        // Tearing down while this.activity still names the previous activity removes the old
        // container from that activity before the new one gets its own.
        destroyKeyboard();
        this.activity = activity;
        initKeyboards();
    }

    private void initKeyboards(){
        if(activity == null){
            return;
        }
        // make sure the manger is initialed only once
        destroyKeyboard();

        // The same three key layouts, with foldable variants when the device reports itself
        // foldable.
        if(foldable){
            numberKeyboard = new Keyboard(activity, R.xml.keyboard_number_foldable);
            digitKeyboard = new Keyboard(activity, R.xml.keyboard_digit_foldable);
            idCardKeyboard = new Keyboard(activity, R.xml.keyboard_idcard_foldable);
        }else{
            numberKeyboard = new Keyboard(activity, R.xml.keyboard_number);
            digitKeyboard = new Keyboard(activity, R.xml.keyboard_digit);
            idCardKeyboard = new Keyboard(activity, R.xml.keyboard_idcard);
        }

        // Inflated without a parent and hidden, so nothing shows until show makes it visible.
        keyboardContainer = LayoutInflater.from(activity).inflate(R.layout.layout_keyboard, null);
        keyboardContainer.setVisibility(View.GONE);

        FrameLayout.LayoutParams lp;
        if(foldable){
            // On foldable devices the width is the secondary display width instead of filling the
            // parent.
            lp = new FrameLayout.LayoutParams(SystemPropertiesUtils.getSecondaryDisplayWidth(activity.getApplicationContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
        }else{
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Anchors the panel to the bottom end corner of the content area.
        lp.gravity = Gravity.BOTTOM | Gravity.END;
        activity.addContentView(keyboardContainer, lp);

        // Must follow addContentView, because activity.findViewById only searches views already
        // attached to the window.
        keyboardView = (CustomKeyboardView) activity.findViewById(R.id.special_keyboard_view);
    }

    /**
     * @param editText which is need keyboard
     * @param keyboardType inputmode e.g: NUMBER DIGIT TELCODE
     */
    public void attachEditText(EditText editText, int keyboardType){
        // Every keyboard and view here comes from bindActivity, so attaching before binding only
        // logs and returns.
        if(activity == null || keyboardView == null || numberKeyboard == null || digitKeyboard == null || idCardKeyboard == null || keyboardContainer == null || editText == null){
            Log.e(TAG, "attachTo keyboard failed something is null.");
            return;
        }

        // A parentless container was never added or has been removed, so there is nothing to bring
        // to the front.
        if(keyboardContainer.getParent() == null){
            Log.e(TAG, "attachTo keyboard failed KeyboardContainer parent is null.");
            return;
        }else{
            //确保keyboard显示在最上层
            keyboardContainer.getParent().bringChildToFront(keyboardContainer);
        }

        targetEditText = editText;

        // Stops the system input method from opening for this field, so only the custom panel
        // takes its input.
        hideSystemSoftKeyboard(activity, targetEditText);

        // An unknown type falls through and leaves the view's current keyboard unchanged.
        switch (keyboardType){
            case INPUTMODE_NUMBER:
                keyboardView.setKeyboard(numberKeyboard);
                break;
            case INPUTMODE_DIGIT:
                keyboardView.setKeyboard(digitKeyboard);
                break;
            case INPUTMODE_TELCODE:
                keyboardView.setKeyboard(idCardKeyboard);
                break;
            default:
                break;
        }

        keyboardView.setEnabled(true);
        // Turns off the enlarged key popup shown while a key is held.
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(keyActionListener);

        RelativeLayout header = keyboardContainer.findViewById(R.id.keyboardHeader);
        // Tapping the header strip closes the panel; each attach installs a fresh listener in
        // place of the old one.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isShowing()) {
                    hide();
                }
            }
        });

        show();
        final EditText clickedEditText = editText;
        final int clickedKeyboardType = keyboardType;
        // Re-attaching on every tap reopens the panel with the same type after it was hidden; this
        // replaces any click listener the field already had.
        targetEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attachEditText(clickedEditText, clickedKeyboardType);
            }
        });
    }

    /**
     * Every step is guarded by a null check, so repeated calls or calls before binding do nothing
     * extra. The container is removed from android.R.id.content, where addContentView placed it.
     */
    private void destroyKeyboard(){
        if (keyboardView != null) { // remove keyboardView
            keyboardView.destroy();
            keyboardView = null;
        }

        if(keyboardContainer != null && activity != null){ // remove keyboardcontainer
            ViewGroup viewGroup = ((ViewGroup) activity.findViewById(android.R.id.content));
            if(viewGroup != null){
                viewGroup.removeView(keyboardContainer);
            }
            keyboardContainer = null;
        }

        numberKeyboard = null;
        digitKeyboard = null;
        idCardKeyboard = null;
    }

    /**
     * Only the keyboard view's visibility counts; the container's is not checked.
     */
    public boolean isShowing() {
        return keyboardView != null && keyboardView.getVisibility() == View.VISIBLE;
    }

    public void hide(){
        // Runs only while visible, so repeated hide calls notify onHidden just once.
        if (keyboardView != null && keyboardContainer != null && keyboardView.getVisibility() == View.VISIBLE) {
            keyboardView.setVisibility(View.INVISIBLE);

            if(keyboardContainer != null) {
                keyboardContainer.setVisibility(View.GONE);
            }

            if(stateListener != null){
                stateListener.onHidden();
            }
        }
    }

    /**
     * Hide the keyboard when a touch lands outside it
     * @param motionEvent touch event
     * @return true, if the keyboard was hidden; else false
     */
    public boolean dismissOnTouchOutside(MotionEvent motionEvent){
        // Returns true only when this call hid the panel, so the caller can treat the touch as
        // consumed.
        if(keyboardView != null && keyboardContainer != null){
            if(isShowing() && isTouchOutside(motionEvent)){
                hide();
                return true;
            }else{
                return false;
            }
        }
        return false;
    }

    /**
     * Check whether touch outside keyboard
     * @param event motionEvent
     * @return true, if touch outside keyboard; else false
     */
    public boolean isTouchOutside(MotionEvent event){
        if(keyboardView != null && keyboardContainer != null){
            int[] location = {0, 0};
            keyboardContainer.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + keyboardContainer.getHeight();
            int right = left + keyboardContainer.getWidth();
            // Edges count as outside because every comparison is strict: with the container at
            // left 0, top 1500, width 1080 and height 700, a touch at y = 1500 or y = 2200 is
            // outside, while x = 500, y = 1600 is inside.
            return !(event.getX() > left) || !(event.getX() < right) || !(event.getY() > top) || !(event.getY() < bottom);
        }
        // Without views, no touch counts as outside.
        return false;
    }

    public void show(){
        if(targetEditText == null || keyboardView == null || keyboardContainer == null){
            Log.d(TAG, "show keyboard failed something is null.");
            return;
        }

        int visibility = keyboardView.getVisibility();
        // An already visible panel is left alone, so onShown is not sent a second time.
        if(visibility == View.GONE || visibility == View.INVISIBLE) {
            keyboardView.setVisibility(View.VISIBLE);

            if (keyboardContainer != null) {
                keyboardContainer.setVisibility(View.VISIBLE);
                // Gives the target field focus as the panel opens.
                targetEditText.requestFocus();
            }

            if (stateListener != null) {
                int realKeyboardHeight = 0;
                if(keyboardContainer != null){
                    // The reported height is a fixed 261 dp converted to pixels, not the
                    // container's measured height.
                    realKeyboardHeight = DimensionUtil.dpToPx(activity, 261.0f);
                }
                stateListener.onShown(targetEditText, realKeyboardHeight);
            }
        }
    }

    /**
     * Static so it works without the singleton; a null context or field only logs.
     */
    public static void hideSystemSoftKeyboard(Context ctx, EditText ed){
        if(ctx != null && ed != null){//Hide the notice from the original system keyboard.
            // From API 11 setShowSoftInputOnFocus(false) is called by reflection so that focus no
            // longer raises the system keyboard; older versions set the input type to TYPE_NULL
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                try {
                    Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus",Boolean.TYPE);
                    setShowSoftInputOnFocus.setAccessible(true);
                    setShowSoftInputOnFocus.invoke(ed, false);
                } catch (SecurityException e) {
                    Log.e(TAG, "Error:" + e);
                } catch (NoSuchMethodException e) {
                    Log.e(TAG, "Error:" + e);
                } catch (Exception e) {
                    // Any failure is only logged, and the method still goes on to hide a system
                    // keyboard that is already open.
                    Log.e(TAG, "Error:" + e);
                }
            } else {
                ed.setInputType(InputType.TYPE_NULL);
            }

            //hide
            InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                if (ed != null) {
                    // Closes the system keyboard if it is open for this field's window.
                    imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
                }
            }
        }else{
            Log.d(TAG, "hideSystemSoftKeyboard editText or context is null, do nothing.");
        }
    }

    /**
     * Holds one listener; a new call replaces the old one, and null stops notifications.
     */
    public void setStateListener(KeyboardStateListener stateListener){
        this.stateListener = stateListener;
    }
}
