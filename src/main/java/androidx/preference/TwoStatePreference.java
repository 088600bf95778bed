/*
 * Keeps a persisted on/off state for a preference row and keeps it in step with a bound loading
 * switch, dependent preferences, summary text and accessibility info. The state comes in from
 * storage or saved instance state through setChecked, and from the user through
 * performClick/onClick or the switch's checked listener installed by initSwitchButton. The flag
 * tempItemClick, recomputed by refreshAccessState, decides which of those two input paths handles
 * a toggle. The switch paths only apply after bindListItem has stored listContent and called
 * initSwitchButton, which sets switchView. A wait mode, made of waitType and a wait listener that
 * are also stored as tags on stateView, decides whether the switch holds back a change while
 * loading, and resetNotWaitChange applies it again after each change.
 */
package androidx.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.torviria.core.shape.ColorResUtils;
import com.torviria.core.shape.ColorTintUtils;
import com.torviria.core.shape.DebugLog;
import com.torviria.core.shape.NightModeUtils;
import com.torviria.core.shape.ThemeIconUtils;
import com.torviria.widget.components.switches.SwitchAccessibilityUtils;
import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.torviria.widget.components.switches.VMoveBoolButton;
import com.torviria.widget.listitem.VListContent;

/**
 * Abstract base class for a {@link Preference} that can be toggled between two states.
 * <p>
 * This class optionally allows for disabling dependent preferences when it is unchecked.
 */
public abstract class TwoStatePreference extends VivoPreference {

    /**
     * Wait-type values read by resetNotWaitChange. BOTH_WAIT makes the switch wait in either
     * state. OFF_TO_ON sets not-wait to the checked value, so the switch waits only while
     * unchecked. ON_TO_OFF does the reverse.
     */
    public static final int BOTH_WAIT = 2;
    public static final int OFF_TO_ON = 1;
    public static final int ON_TO_OFF = 0;
    /**
     * Read by shouldDisableDependents: false disables dependents while unchecked, true while
     * checked.
     */
    private boolean disableDependents = false;
    protected boolean mChecked;
    /**
     * Stays false until the first store, so the first setChecked persists and marks the value even
     * when it equals the field's default.
     */
    private boolean checkedSet;
    /**
     * Loaded in the constructor from platform string resources looked up by name. Used as the node
     * state description and as the spoken announcement on each switch change.
     */
    protected CharSequence statusOnText;
    protected CharSequence statusOffText;
    /**
     * Recomputed by refreshAccessState. When true, a row click toggles the state, and the switch
     * listener routes through callChangeListener and setCheckedAlways. When false, only the switch
     * itself toggles it.
     */
    protected boolean tempItemClick;
    private CharSequence summaryOn;
    private CharSequence summaryOff;
    private VMoveBoolButton switchButton;
    /**
     * Set by initSwitchButton and null until a row has been bound. Every method that uses the
     * switch checks it first, except a few noted below.
     */
    protected VLoadingMoveBoolButton switchView;
    /**
     * A View that is never added to a layout here. Its only role is to carry the wait type and
     * wait listener as tags through ColorTintUtils.
     */
    private View stateView;
    /**
     * -1 means no wait type. resetNotWaitChange then turns waiting off, and onClick flips mChecked
     * right away.
     */
    private int waitType = -1;
    private VMoveBoolButton.OnWaitListener waitListener;
    protected boolean defaultInit = true;
    /**
     * Created on first use and cleared after each node initialization, so each description starts
     * empty.
     */
    private StringBuilder contentDescriptionBuilder;
    /**
     * When true, the next accessibility node initialization recomputes tempItemClick first and
     * then clears this flag.
     */
    private boolean accessStateDirty;

    protected boolean suspended = true;

    public TwoStatePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // stateView is built before any wait-type or listener tag is read, and refreshAccessState
        // runs once so that clicks made before the first bind already follow the item-click rule.
        super(context, attrs, defStyleAttr, defStyleRes);
        stateView = new View(context);
        statusOnText = ColorResUtils.getString(context, NightModeUtils.getIdentifier(context, "accessibility_shortcut_menu_item_status_on", "string", "android"));
        statusOffText = ColorResUtils.getString(context, NightModeUtils.getIdentifier(context, "accessibility_shortcut_menu_item_status_off", "string", "android"));
        refreshAccessState();
    }

    public TwoStatePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        // Each shorter constructor passes 0 or null for the missing arguments down to the
        // four-argument constructor.
        this(context, attrs, defStyleAttr, 0);
    }

    public TwoStatePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoStatePreference(Context context) {
        this(context, null);
    }

    /**
     * Once a switch is bound, the click only goes through when whole-item clicks are allowed.
     */
    @Override
    public void performClick() {
        // refreshAccessState runs first, so an accessibility setting changed since the last bind
        // is seen before the decision. Without a bound switch the click always reaches the
        // superclass.
        if (switchView != null) {
            refreshAccessState();
            if (!tempItemClick){
                return;
            }
        }
        super.performClick();
    }


    @Override
    protected void onClick() {
        super.onClick();
        if (DebugLog.enabled) {
            DebugLog.debug(TAG, getTitle() + ",onClick mTempItemClick=" + tempItemClick + ",mVLoadingMoveBoolButton=" + switchView);
        }
        // With row clicks off, only the switch's own listener toggles the state, so a row click
        // changes nothing.
        if (!tempItemClick) {
            return;
        }
        boolean isChecked = isChecked();
        // The target state is always the inverse of the stored one.
        boolean checkIsOn = !isChecked;
        // With a switch bound, the row click is forwarded as a click on the inner button instead
        // of storing the new state through setChecked.
        if (switchView != null && switchView.getMoveBoolButton() != null) {
            switchView.getMoveBoolButton().performClick();
            // With no wait type the field flips at once (unchecked becomes true). With any wait
            // type the field is left as is and follows the switch later.
            if (waitType == -1) {
                mChecked = checkIsOn;
            }
        } else {
            // Without a switch, the change listener can veto the toggle, and setChecked only runs
            // when it returns true.
            if (callChangeListener(checkIsOn)) {
                setChecked(checkIsOn);
            }
        }

        // Keep a framework Switch widget in sync
        if (itemView != null) {
            // Only a platform Switch found in the current itemView is updated, and it gets the
            // state as it stands after the toggle.
            View view = itemView.findViewById(android.R.id.switch_widget);
            if (view instanceof Switch) {
                DebugLog.debug(TAG, "mGoogleItemView view sync");
                ((Switch) view).setChecked(isChecked());
            }
        }

    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Only when accessClickable is the row reported as a checkable Switch, with the title as
        // its description. For example, title "Sound" with subtitle "Muted" becomes "Sound.Muted".
        // With an empty subtitle, only the title is used.
        if (accessClickable) {

            if ( accessStateDirty ) {
                refreshAccessState();
                accessStateDirty = false;
            }

            // Spoken on/off state of the switch
            info.setStateDescription(isChecked() ? statusOnText : statusOffText);

            if (contentDescriptionBuilder == null) {
                contentDescriptionBuilder = new StringBuilder();
            }
            contentDescriptionBuilder.append(getTitle());
            if (!TextUtils.isEmpty(subtitle)) {
                contentDescriptionBuilder.append(".").append(subtitle);
            }
            info.setContentDescription(contentDescriptionBuilder.toString());
            info.setClassName(Switch.class.getName());
            info.setCheckable(true);
            // The builder is cleared after use so the next node does not carry over this text.
            contentDescriptionBuilder.setLength(0);
        }
    }

    /**
     * Returns the checked state of this preference.
     *
     * @return The checked state
     */
    public boolean isChecked() {
        return mChecked;
    }

    /**
     * Check or uncheck this preference.
     * @param checked Whether this preference should be checked.
     */
    public void setChecked(boolean checked) {
        if (DebugLog.enabled) {
            DebugLog.debug(TAG, "setChecked checked=" + checked + ",mChecked=" + this.mChecked);
        }
        // Always persist/notify the first time; don't assume the field's default of false.
        final boolean changed = this.mChecked != checked;
        // A repeated value after the first store is ignored. On the first call with an equal value
        // (false over the initial false), it is only persisted and marked as set, and neither
        // dependents nor refresh are triggered.
        if (changed || !checkedSet) {
            this.mChecked = checked;
            checkedSet = true;

            // The value is persisted before any dependents are notified, so they see the stored
            // state.
            persistBoolean(this.mChecked);
            // With accessibility on and a switch bound, the switch is animated and its wait mode
            // reset instead of calling notifyDependencyChange and refresh() directly.
            if ((changed && !SwitchAccessibilityUtils.isAccessibilityEnabled(context)) || (changed && switchView == null)) {
                if (DebugLog.enabled) {
                    DebugLog.debug(TAG, "setChecked notifyChanged");
                }
                notifyDependencyChange(shouldDisableDependents());
                refresh();
            } else if (changed && SwitchAccessibilityUtils.isAccessibilityEnabled(context) && switchView != null) {
                if (DebugLog.enabled) {
                    DebugLog.debug(TAG, "setChecked VLoadingMoveBoolButton Anim");
                }
                switchView.setChecked(checked);
                // The wait settings are applied again for the new state, so an ON_TO_OFF or
                // OFF_TO_ON switch waits in the right direction.
                resetNotWaitChange(checked);
            }else if(changed){
                if (DebugLog.enabled) {
                    DebugLog.debug(TAG, "setChecked");
                }
                notifyDependencyChange(shouldDisableDependents());
                refresh();
            }
        }
    }

    /**
     * Called only from the switch listener when row clicks are on. Unlike setChecked, it always
     * stores and persists, even for an unchanged value, so a vetoed toggle can write the old state
     * back.
     */
    private void setCheckedAlways(boolean checked) {
        if (DebugLog.enabled) {
            DebugLog.debug(TAG, "setCheckedAlways checked=" + checked + ",mChecked=" + this.mChecked);
        }
        final boolean changed = this.mChecked != checked;
        this.mChecked = checked;
        checkedSet = true;

        persistBoolean(this.mChecked);
        // refresh() runs when row clicks and accessibility are both off, or when the value changed
        // with no switch bound. Otherwise, with row clicks on and a switch bound, dependents are
        // notified and the switch is set with animation instead. With row clicks on, no switch and
        // no change, only the persist happens.
        if ((!tempItemClick && !SwitchAccessibilityUtils.isAccessibilityEnabled(context)) || (changed && switchView == null)) {
            if (DebugLog.enabled) {
                DebugLog.debug(TAG, "setCheckedAlways notifyChanged");
            }
            notifyDependencyChange(shouldDisableDependents());
            // Handles property changes
            refresh();
        } else {
            if(tempItemClick && switchView != null){
                if (DebugLog.enabled) {
                    DebugLog.debug(TAG, "setCheckedAlways VLoadingMoveBoolButton Anim");
                }
                notifyDependencyChange(shouldDisableDependents());
                switchView.setChecked(checked);
                resetNotWaitChange(checked);
            }
        }
    }

    public void refreshAccessState() {
        // Whole-item clicks are allowed when itemClick is set or accessibility is enabled, and the
        // item background follows that choice.
        tempItemClick = itemClick || SwitchAccessibilityUtils.isAccessibilityEnabled(context);
        if (DebugLog.enabled) {
            DebugLog.debug(TAG, getTitle() + ",refreshAccessState mTempItemClick=" + tempItemClick);
        }
        // Without a bound row only tempItemClick changes. With one, its clickable background
        // follows the flag.
        if (!tempItemClick && listContent != null) {
            setListBackground(listContent, false);
        } else if (tempItemClick && listContent != null) {
            setListBackground(listContent, true);
            // An unrounded style with no card type (-1) replaces that background with a drawable
            // resolved from resources.
            if (NightModeUtils.useUnroundBackground(context) && getCardType() == -1) {
                listContent.setBackground(ColorResUtils.getDrawable(context, NightModeUtils.resolveResourceId(context, com.torviria.widget.vclickdrawable.R.color.torviria_vclickdrawable_background_rom13_5, true, "vigour_preference_unround_light", "drawable", "vivo")));
            }
        }
    }

    /**
     * Set the checked state of this preference.
     * @param checked The new checked state
     * @param animZ If True will set check state with animation,or set check state directly.
     */
    public void setChecked(boolean checked, boolean animZ) {
        // Same first-call rule as setChecked. With animZ false, dependents and refresh() are
        // triggered only if the value changed and row clicks and accessibility are both off;
        // otherwise the value is only stored and persisted.
        DebugLog.debug(TAG, "setChecked checked=" + checked + ",mChecked=" + this.mChecked);
        // Always persist/notify the first time; don't assume the field's default of false.
        final boolean changed = this.mChecked != checked;
        if (changed || !checkedSet) {
            this.mChecked = checked;
            checkedSet = true;

            persistBoolean(this.mChecked);
            if ( changed && !tempItemClick && !SwitchAccessibilityUtils.isAccessibilityEnabled(context) && !animZ) {
                DebugLog.debug(TAG, "setChecked notifyChanged");
                notifyDependencyChange(shouldDisableDependents());
                refresh();
            } else if(animZ) {
                if(switchView != null){
                    DebugLog.debug(TAG, "setChecked Anim");
                    switchView.setChecked(checked);
                    resetNotWaitChange(checked);
                } else {
                    DebugLog.debug(TAG, "setChecked Anim notify");
                    refresh();
                }
                notifyDependencyChange(shouldDisableDependents());
            }
        }
    }

    @Override public void onDetached() {
        super.onDetached();
        // Clears the bound switch's animation when the preference is detached.
        if (switchView != null) {
            switchView.removeAnimation();
        }
    }

    @Override
    public boolean shouldDisableDependents() {
        // For example, with disableDependents false and mChecked false, shouldDisable is true. The
        // superclass result can still force it to true.
        boolean shouldDisable = disableDependents ? mChecked : !mChecked;
        return shouldDisable || super.shouldDisableDependents();
    }

    /**
     * Sets the summary to be shown when checked. If this is
     * <code>null</code> (default), the summary is unchanged when checked.
     *
     * @param summary The summary for the preference when it is checked.
     */
    public void setSummaryOn(CharSequence summary) {
        summaryOn = summary;
        // Only the summary for the current state is shown, so changing the other one skips refresh().
        if (isChecked()) {
            refresh();
        }
    }

    /**
     * @return The summary to be shown when checked.
     */
    public CharSequence getSummaryOn() {
        return summaryOn;
    }

    /**
     * Sets the summary to be shown when checked.
     *
     * @param summaryResId The summary as a resource.
     * @see #setSummaryOn(CharSequence)
     */
    public void setSummaryOn(int summaryResId) {
        setSummaryOn(getContext().getString(summaryResId));
    }

    /**
     * Sets the summary to be shown when unchecked. If this is
     * <code>null</code> (default), the summary is unchanged when unchecked.
     *
     * @param summary The summary for the preference when it is unchecked.
     */
    public void setSummaryOff(CharSequence summary) {
        summaryOff = summary;
        // Refreshes only while unchecked, the only time summaryOff is shown.
        if (!isChecked()) {
            refresh();
        }
    }

    /**
     * @return The summary to be shown when unchecked.
     */
    public CharSequence getSummaryOff() {
        return summaryOff;
    }

    /**
     * Sets the summary to be shown when unchecked.
     *
     * @param summaryResId The summary as a resource.
     * @see #setSummaryOff(CharSequence)
     */
    public void setSummaryOff(int summaryResId) {
        setSummaryOff(getContext().getString(summaryResId));
    }

    /**
     * Returns whether dependents are disabled when this preference is on (<code>true</code>)
     * or off (<code>false</code>).
     *
     * @return True if disabling dependents is on for this preference.
     */
    public boolean getDisableDependentsState() {
        return disableDependents;
    }

    /**
     * Sets whether dependents should be disabled when this preference is on (<code>true</code>)
     * or off (<code>false</code>).
     *
     * @param disableDependentsState True to disable dependents when this preference is on.
     */
    public void setDisableDependentsState(boolean disableDependentsState) {
        disableDependents = disableDependentsState;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // A default value missing from the XML attributes reads as false.
        return a.getBoolean(index, false);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // The persisted value is read with the XML default, or false, as fallback, and applied
        // through setChecked. When nothing has set the state before, checkedSet is still false, so
        // the value is persisted again even if unchanged.
        setChecked(getPersistedBoolean((defaultValue == null) ? false : (boolean) defaultValue));
    }

    protected void syncSummaryView(PreferenceViewHolder holder) {
        final View summaryView = holder.findViewById(android.R.id.summary);
        syncSummaryView(summaryView);
    }

    public void notifySuspend(boolean suspended) {
        // Only stores the flag.
        this.suspended = suspended;
    }

    /**
     * Sanitizes the visibility of the summary view. Hides the view if we have no summary to show
     * or shows it otherwise.
     */
    protected void syncSummaryView(View view) {
        // Any view that is not a TextView, null included, is left alone.
        if (!(view instanceof TextView)) {
            return;
        }

        final TextView summaryView = (TextView) view;

        // Priority goes from the state summary, to the general summary, to hiding the view. For
        // example, checked with summaryOn "On" shows "On". Checked with an empty summaryOn and
        // summary "Ready" shows "Ready". With all of them empty, the view is hidden and its old
        // text is kept.
        boolean useDefaultSummary = true;
        if (mChecked && !TextUtils.isEmpty(summaryOn)) {
            summaryView.setText(summaryOn);
            useDefaultSummary = false;
        } else if (!mChecked && !TextUtils.isEmpty(summaryOff)) {
            summaryView.setText(summaryOff);
            useDefaultSummary = false;
        }

        if (useDefaultSummary) {
            final CharSequence summary = getSummary();
            if (!TextUtils.isEmpty(summary)) {
                summaryView.setText(summary);
                useDefaultSummary = false;
            }
        }

        int newVisibility = View.GONE;
        if (!useDefaultSummary) {
            // Someone has written to it
            newVisibility = View.VISIBLE;
        }
        // Visibility is only set when it differs from the current one.
        if (newVisibility != summaryView.getVisibility()) {
            summaryView.setVisibility(newVisibility);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        if (isPersistent()) {
            // No need to save instance state since it's persistent
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        // Only the checked flag is added on top of the superclass state.
        myState.checked = isChecked();
        return myState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The class must match exactly, so a subclass of SavedState or any other state is handed
        // to the superclass unchanged.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            // Didn't save state for us in the saved instance state
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        // The superclass state is restored first. setChecked then notifies dependents if the
        // restored value differs.
        setChecked(myState.checked);
    }

    /**
     * Writes the checked flag as an int, 1 or 0, after the superclass state.
     */
    static class SavedState extends BaseSavedState {
        boolean checked;

        SavedState(Parcel source) {
            super(source);
            // The read must follow the same order as writeToParcel: superclass state first, then
            // the int.
            checked = source.readInt() == 1;
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(checked ? 1 : 0);
        }

        /**
         * The platform rebuilds parcelled state through this public static CREATOR field.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

    @Override
    protected void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super.initAttributes(context, attrs,defStyleAttr, defStyleRes);
        // setCompatible is called on the class, not on an instance, so the setting applies to
        // every VLoadingMoveBoolButton.
        VLoadingMoveBoolButton.setCompatible(true);
        defaultInit = true;
    }

    /**
     * Stores the state without notifying dependents, calling refresh() or touching the switch.
     */
    public void refreshChecked(boolean  checked) {
        // Same first-call rule as setChecked: an unchanged value after the first store does
        // nothing at all.
        DebugLog.debug(TAG, "refreshChecked checked=" + checked + ",mChecked=" + this.mChecked);
        // Always persist/notify the first time; don't assume the field's default of false.
        final boolean changed = this.mChecked != checked;
        if (changed || !checkedSet) {
            this.mChecked = checked;
            checkedSet = true;
            persistBoolean(this.mChecked);
        }
    }

    /**
     * Called from bindListItem after listContent is stored. It takes the row's switch, applies the
     * wait mode and the stored state, and then installs the real change handler.
     */
    protected void initSwitchButton(VListContent vListContent) {
        // Custom widgets are left as they are
        if (getCustomWidget()) {
            DebugLog.debug(TAG, "SwitchButton Custom");
            return;
        }
        // The row's switch view must be a VLoadingMoveBoolButton, or the cast throws.
        VLoadingMoveBoolButton vLoadingMoveBoolButton = (VLoadingMoveBoolButton) vListContent.getSwitchView();
        // While these empty listeners are in place, a checked callback from the setup below has no
        // effect. The compat listener is replaced at the end, and the other one stays empty.
        vLoadingMoveBoolButton.setComptCheckedChangedListener( new VLoadingMoveBoolButton.ComptCheckedChangedListener() {
            @Override
            public void onCheckedChanged(final View buttonView, final boolean isChecked) {

            }
        });
        vLoadingMoveBoolButton.setOnBBKCheckedChangeListener(new VMoveBoolButton.OnBBKCheckedChangeListener() {
            @Override
            public void onCheckedChanged(VMoveBoolButton buttonView, boolean isChecked) {

            }
        });

        this.switchView = vLoadingMoveBoolButton;

        // With accessClickable, the switch is kept out of focus and out of accessibility, so only
        // the row node, reported as a Switch, is read.
        if (accessClickable) {
            switchView.setFocusable(false);
            switchView.setFocusableInTouchMode(false);
            switchView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }

        switchButton = vLoadingMoveBoolButton.getMoveBoolButton();
        switchView.enableFollowSystemColor(ThemeIconUtils.isColorEnabled());
        DebugLog.debug(TAG, getTitle() + ":initSwitchButtonRom14 isDefaultInit=" + defaultInit);
        // With a wait listener, callbacks and waiting are turned on, and resetNotWaitChange then
        // narrows waiting to the waitType direction. Without one, the switch never waits.
        if (getWaitListener() != null &&  switchView != null) {
            switchView.setCheckedCallBack(true);
            switchView.setNotWait(false);
            switchView.setOnWaitListener(getWaitListener());
            defaultInit = false;
            resetNotWaitChange(isChecked());
        }else if(switchView != null){
            switchView.setCheckedCallBack(false);
            switchView.setNotWait(true);
            switchView.setOnWaitListener(null);
            defaultInit = false;
        }
        switchView.setCallbackType(1);
        if (DebugLog.enabled) {
            DebugLog.debug(TAG, getTitle() + ":initSwitchButtonRom14 isChecked()=" + isChecked() + ",mVLoadingMoveBoolButton.isChecked()=" + switchView.isChecked());
        }
        // The switch is set without animation when it disagrees with the stored state. For
        // example, stored true while the switch shows false gives setCheckedDirectly(true).
        if (isChecked() != switchView.isChecked()) {
            switchView.setCheckedDirectly(isChecked());
        }
        switchView.setColorFromSystem();

        vLoadingMoveBoolButton.setComptCheckedChangedListener( new VLoadingMoveBoolButton.ComptCheckedChangedListener() {
            @Override
            public void onCheckedChanged(final View buttonView, final boolean isChecked) {
                // tempItemClick is recomputed on each change, since accessibility may have been
                // switched since the bind.
                refreshAccessState();
                if (DebugLog.enabled) {
                    DebugLog.debug(TAG, "onCheckedChanged isChecked=" + isChecked + ",isChecked()=" + isChecked() + ",mTempItemClick=" + tempItemClick);
                }
                if (isChecked) {
                    buttonView.announceForAccessibility(statusOnText);
                } else {
                    buttonView.announceForAccessibility(statusOffText);
                }
                // With row clicks off, the switch is the only way to toggle. If its state differs
                // from the stored one, performSwitchCheck applies it or reverts it. If they
                // already match, only the change listener and the tree click listener are told.
                if (!tempItemClick) {
                    if (isChecked != isChecked()) {
                        performSwitchCheck(isChecked);
                        resetNotWaitChange(isChecked);
                    } else {
                        if (DebugLog.enabled) {
                            DebugLog.debug(TAG, "onCheckedChanged don't need update");
                        }
                        callChangeListener(isChecked);
                        callPreferenceTreeClick();
                    }
                } else {
                    if (DebugLog.enabled) {
                        DebugLog.debug(TAG, "onCheckedChanged callChangeListener");
                    }
                    // With row clicks on, the change listener decides. If it accepts, the new
                    // state is stored and the wait mode applied. If it vetoes, the opposite is
                    // stored and shown again. For example, the switch turns on, the listener
                    // returns false, and setCheckedAlways(false) runs.
                    if (callChangeListener(isChecked)) {
                        setCheckedAlways(isChecked);
                        resetNotWaitChange(isChecked);
                    } else {
                        setCheckedAlways(!isChecked);
                    }
                }
            }
        });
    }

    protected void bindListItem(View view) {
        // Reset the background of the previously bound item
        if (!tempItemClick) {
            setListBackground(listContent, false);
        }
        // The view must be a VListContent. It becomes the row that refreshAccessState later
        // restyles.
        listContent = (VListContent) view;
        listContent.setOnClickListener(clickListener);
        // An iconSize of -1 keeps the row's default icon size.
        if (iconSize != -1) {
            listContent.setIconSize(iconSize);
        }
        listContent.setIcon(showIcon ? getIcon() : null);
        // When an icon is wanted but none is set and a size is given, the icon slot is kept as
        // blank space or removed, following isIconSpaceReserved.
        if(showIcon && getIcon() == null && iconSize != -1){
            listContent.getIconView().setVisibility(isIconSpaceReserved() ? View.INVISIBLE : View.GONE);
        }
        listContent.setTitle(getTitle());
        if(!getCustomWidget()){
            listContent.setWidgetType(3);
        }
        listContent.setBadgeVisible(showBadge);
        // Same background rule as refreshAccessState, applied to the newly bound row.
        if (tempItemClick) {
            setListBackground(listContent, true);
            if(NightModeUtils.useUnroundBackground(context) && getCardType() == -1) {
                listContent.setBackground(ColorResUtils.getDrawable(context, NightModeUtils.resolveResourceId(context, com.torviria.widget.vclickdrawable.R.color.torviria_vclickdrawable_background_rom13_5, true, "vigour_preference_unround_light", "drawable", "vivo")));
            }
        }
        // The enabled state is applied before initSwitchButton wires the switch.
        setViewsEnabled(view, isEnabled());
        DebugLog.debug(TAG, "initSwitchButtonRom14");
        initSwitchButton(listContent);
    }

    private void callPreferenceTreeClick() {
        if (DebugLog.enabled) {
            DebugLog.debug(TAG, "callPreferenceTreeClick ");
        }
        // Forwards to the manager's tree click listener only when both the manager and the
        // listener exist.
        PreferenceManager preferenceManager = getPreferenceManager();
        if (preferenceManager != null) {
            PreferenceManager.OnPreferenceTreeClickListener onPreferenceTreeClickListener = preferenceManager.getOnPreferenceTreeClickListener();
            if (onPreferenceTreeClickListener != null) {
                if (onPreferenceTreeClickListener.onPreferenceTreeClick(this)) {
                }
            }
        }
    }

    public void startLoading() {
        if (switchView != null) {
            // Loading starts only if it is not already running. Exceptions from the switch are
            // logged and not thrown again.
            if (!switchView.isLoading()) {
                try {
                    switchView.startLoading();
                } catch (Exception e) {
                    DebugLog.error(TAG, "startLoading error:" + e);
                }
            }
        }
    }

    public void endLoading() {
        if (switchView != null) {
            // Loading ends only if it is running, with the same logging of exceptions.
            if (switchView.isLoading()) {
                try {
                    switchView.endLoading();
                } catch (Exception e) {
                    DebugLog.error(TAG, "endLoading error:" + e);
                }
            }
        }
    }

    /**
     * Returns false when no switch is bound or when the switch throws.
     */
    public boolean isLoading() {
        if (switchView != null) {
            try {
                return switchView.isLoading();
            } catch (Exception e) {
                DebugLog.error(TAG, "isLoading error:" + e);
            }
        }
        return false;
    }

    public void setInit(boolean isInit) {
        defaultInit = isInit;
    }

    public void setNotWait(boolean isNotWait, int waitType) {
        // The switch is updated only if bound, but waitType is always stored, so the type carries
        // over to a later bind.
        if (switchView != null) {
            switchView.setNotWait(isNotWait);
        }
        if (DebugLog.enabled) {
            DebugLog.debug(TAG, getTitle() + " setNotWait status=" + waitType);
        }
        setWaitType(waitType);
    }

    public void setWaitType(int type) {
        if (DebugLog.enabled) {
            DebugLog.debug(TAG, getTitle() + " setWaitType type=" + type + ",mListContent=" + listContent);
        }
        waitType = type;
        // The type is kept both in the field and as a tag on stateView, and getWaitType prefers
        // the tag.
        ColorTintUtils.setTag(stateView, R.id.torviria_switch_waittype_rom14, waitType);
    }

    public int getWaitType() {
        // When the tag holds an Integer, it overwrites the field. Otherwise the field is returned
        // as is.
        Object o = ColorTintUtils.getTag(stateView,R.id.torviria_switch_waittype_rom14);
        if (o instanceof Integer) {
            waitType = (Integer) o;
            if (DebugLog.enabled) {
                DebugLog.debug(TAG, getTitle() + " getWaitType mWaitType=" + waitType);
            }
        }
        return waitType;
    }

    /**
     * Restores the base wait setup from the listener first, then narrows not-wait by wait type.
     * For example, with OFF_TO_ON and isChecked false, not-wait becomes false, so the switch
     * waits. With isChecked true, it becomes true.
     */
    public void resetNotWaitChange(boolean isChecked) {
        if (getWaitListener() != null && switchView != null) {
            switchView.setCheckedCallBack(true);
            switchView.setNotWait(false);
            switchView.setOnWaitListener(getWaitListener());
        }else if(switchView != null){
            switchView.setCheckedCallBack(false);
            switchView.setNotWait(true);
            switchView.setOnWaitListener(null);
        }
        DebugLog.debug(TAG, "resetNotWaitChange " + "isChecked=" + isChecked + ",mWaitType=" + waitType + ",mVLoadingMoveBoolButton=" + switchView);
        // This local shadows the field and is read through getWaitType, so a tag value takes
        // effect.
        int waitType = getWaitType();
        switch (waitType) {
            case ON_TO_OFF:
                if (switchView != null) {
                    switchView.setNotWait(!isChecked);
                }
                break;
            case OFF_TO_ON:
                if (switchView != null) {
                    switchView.setNotWait(isChecked);
                }
                break;
            case BOTH_WAIT:
                switchView.setNotWait(false);
                break;
            // No wait type (-1) or an unknown value turns waiting off.
            default:
                if (switchView != null) {
                    switchView.setNotWait(true);
                }
                break;
        }
    }

    @Override
    public void setBadgeVisibility(boolean visibility) {
        // refresh() runs only when the badge visibility actually changes.
        if (showBadge != visibility) {
            showBadge = visibility;
            refresh();
        }
    }

    public VMoveBoolButton getSwitchButton() {
        return switchButton;
    }

    public VLoadingMoveBoolButton getSwitchLoadingButton() {
        return switchView;
    }

    private static final String TAG = "vandroidxpreference_5.0.0.7_VTwoStatePreference";

    /**
     * If the change listener vetoes, the switch is set back to the old state without animation,
     * which requires a bound switch. super.performClick runs in both cases and skips this class's
     * tempItemClick check.
     */
    public void performSwitchCheck(boolean isChecked) {
        if (callChangeListener(isChecked)) {
            setChecked(isChecked);
        }else {
            switchView.setCheckedDirectly(!isChecked);
        }
        super.performClick();
    }

    public void setOnWaitListener(final VMoveBoolButton.OnWaitListener onWaitListener) {
        waitListener = onWaitListener;
        // The listener is stored in three places: the field, switchWaitListener and a tag on
        // stateView.
        switchWaitListener = onWaitListener;
        ColorTintUtils.setTag(stateView, R.id.torviria_switch_waitlistener_rom14, waitListener);
        // With a switch bound, the listener takes effect at once. Otherwise initSwitchButton picks
        // it up at the next bind through getWaitListener.
        if (waitListener != null && switchView != null) {
            switchView.setCheckedCallBack(true);
            switchView.setNotWait(false);
            switchView.setOnWaitListener(waitListener);
            resetNotWaitChange(isChecked());
        }else if(switchView!= null){
            switchView.setCheckedCallBack(false);
            switchView.setNotWait(true);
            switchView.setOnWaitListener(null);
        }
    }

    @Override
    public Object getWaitListener() {
        // A tag holding an OnWaitListener takes priority. Otherwise the field is returned, which
        // may be null.
        Object onWaitListener = ColorTintUtils.getTag(stateView, R.id.torviria_switch_waitlistener_rom14);
        if (onWaitListener instanceof VMoveBoolButton.OnWaitListener) {
            if(DebugLog.enabled){
                DebugLog.debug(TAG, "getWaitListener waitListener=" + onWaitListener);
            }
            return (VMoveBoolButton.OnWaitListener) onWaitListener;
        }
        if(DebugLog.enabled){
            DebugLog.debug(TAG, "getWaitListener mOnWaitListener=" + waitListener);
        }
        return waitListener;
    }

    /**
     * Ends any loading and sets the switch to the final state. BOTH_WAIT keeps waiting on, and
     * other types turn it off until resetNotWaitChange runs again. Only the switch changes here,
     * not mChecked. The wait type is read through getWaitType, so a tag value applies.
     */
    public void stopWaiting(boolean isChecked, int waitType) {
        DebugLog.debug(TAG, "stopWaiting isChecked=" + isChecked + ",mWaitType=" + getWaitType());
        if (switchView != null && switchView.isLoading()) {
            DebugLog.debug(TAG, "stopWaiting endLoading");
            switchView.endLoading();
        }
        if (switchView != null) {
            switchView.setChecked(isChecked);
        }
        if (getWaitType() == BOTH_WAIT) {
            setNotWait(false, getWaitType());
        } else {
            setNotWait(true, getWaitType());
        }
    }

    /**
     * Same as the two-argument form, except that it reads the waitType field directly instead of
     * the tag.
     */
    public void stopWaiting(boolean isChecked) {
        DebugLog.debug(TAG, "stopWaiting isChecked=" + isChecked + ",mWaitType=" + waitType);
        if (switchView != null && switchView.isLoading()) {
            DebugLog.debug(TAG, "stopWaiting endLoading");
            switchView.endLoading();
        }
        if (switchView != null) {
            switchView.setChecked(isChecked);
        }
        if (waitType == BOTH_WAIT) {
            setNotWait(false, waitType);
        } else {
            setNotWait(true, waitType);
        }
    }

    /**
     * Returns false when no switch is bound; otherwise returns the switch's own result.
     */
    public boolean setLoadingType(int animtionType) {
        if (switchView != null) {
            return switchView.setLoadingType(animtionType);
        }
        return false;
    }

    public boolean setLoadingType(int animtionType, int color) {
        if (switchView != null) {
            return switchView.setLoadingType(animtionType, color);
        }
        return false;
    }
}
