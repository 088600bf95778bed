/*
 * Backs one toolbar entry with a MenuItem whose state lives on either a VMenuItemView it builds
 * itself or a caller-supplied action view. One of the init methods must run first, and each runs
 * only once. Most setters forward to whichever views exist through ColorTintUtils, and getters
 * read the menu item view first, then the action view. Title and icon exclude each other through a
 * UI mode kept on the view: mode 0 shows an icon and clears the title, and any other mode clears
 * icon state. Shortcuts, submenus, expansion and action providers are accepted as no-ops.
 */
package androidx.appcompat.widget.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.VToolbarInternal;

import com.torviria.core.shape.ColorResUtils;
import com.torviria.core.shape.ColorTintUtils;
import com.torviria.core.shape.LayoutManagerUtils;
import com.torviria.widget.toolbar.LottieIconUtils;
import com.torviria.widget.toolbar.R;

public class VMenuItemImpl implements MenuItem {
    private final Context context;
    /**
     * Built only by initVMenuView; while null, most view-facing calls skip it.
     */
    private VMenuItemView menuItemView;
    /**
     * Set by initActionView or setActionView; setters apply to it alongside menuItemView.
     */
    private View actionView;
    private int order;
    private int itemId;
    private CharSequence title;
    private CharSequence contentDescriptionCompat;
    /**
     * Remembered so the setIcon overloads without a flag reuse the last landscape choice.
     */
    private boolean canUseLandStyle;

    /**
     * -1 means no resource icon; cleared whenever a drawable, a Lottie file or a non-zero UI mode
     * replaces it.
     */
    private int iconResId;
    /**
     * Lottie file name of the current animated icon; null when the icon came from a resource or a
     * drawable.
     */
    private String lottieDrawableFileName;

    private Intent intent = null;
    private boolean checkable;
    private boolean checked;
    private ColorStateList textTintList;
    private ColorStateList iconTintList;
    private PorterDuff.Mode iconTintMode;


    /**
     * Starts with no resource icon, no Lottie file, no tints and no intent.
     */
    public VMenuItemImpl(Context context) {
        this.context = context;
        textTintList = null;
        iconTintList = null;
        intent = null;
        iconResId = -1;
        lottieDrawableFileName = null;
    }

    /**
     * Returns at once if a view already exists, so a second call keeps the first id and order. The
     * tag lets code holding the view find this item. setTitle runs after the view exists so the
     * text reaches it and a non-empty title switches the mode to 1. The view takes the item id
     * only if it has no id and the item id is positive.
     */
    public MenuItem initVMenuView(int id, int order, CharSequence titleChar, VToolbarInternal toolbar) {
        if (menuItemView != null) return this;
        this.menuItemView = new VMenuItemView(context, toolbar, this);
        this.order = order;
        this.itemId = id;
        ColorTintUtils.setTag(menuItemView, R.id.torviria_vtoolbar_vmenuItemview_itemdata_rom14_0, this);
        setTitle(titleChar);
        if (this.menuItemView != null && this.menuItemView.getId() == View.NO_ID && this.itemId > 0) {
            this.menuItemView.setId(this.itemId);
        }
        return this;
    }

    /**
     * Delegates with a null toolbar.
     */
    public MenuItem initActionView(int id, int order, View actionView, CharSequence titleChar) {
        return initActionView(id, order, actionView, titleChar, null);
    }

    /**
     * Guarded like initVMenuView, but passing a null view leaves the field null, so a later call
     * can still succeed. With no menu item view, setTitle sees mode -1, so a non-empty title
     * resets iconResId and the Lottie name.
     */
    public MenuItem initActionView(int id, int order, View actionView, CharSequence titleChar, VToolbarInternal toolbar) {
        if (this.actionView != null) return this;
        this.actionView = actionView;
        this.order = order;
        this.itemId = id;
        setTitle(titleChar);
        ColorTintUtils.setTag(this.actionView, R.id.torviria_vtoolbar_vmenuItemview_itemdata_rom14_0, this);
        if (this.actionView != null && this.actionView.getId() == View.NO_ID && this.itemId > 0) {
            this.actionView.setId(this.itemId);
        }
        return this;
    }


    public View getVMenuView() {
        return menuItemView;
    }

    @Override
    public MenuItem setActionView(View view) {
        if (view != null && view.getId() == View.NO_ID && itemId > 0) {
            view.setId(itemId);
        }
        this.actionView = view;
        return this;
    }

    @Override
    public View getActionView() {
        return actionView;
    }

    @Override
    public MenuItem setActionView(int resId) {
        // The temporary LinearLayout gives the inflater a parent to build layout params from, and
        // passing false keeps the view detached.
        setActionView(LayoutInflater.from(context).inflate(resId, new LinearLayout(context), false));
        return this;
    }

    public MenuItem setGravity(int gravity) {
        if (menuItemView != null) {
            menuItemView.setGravity(gravity);
        }
        return this;
    }

    @Override
    public int getItemId() {
        return itemId;
    }

    @Override
    public int getGroupId() {
        // Every item reports group 1.
        return 1;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public MenuItem setTitle(int titleRes) {
        return setTitle(ColorResUtils.getString(context, titleRes));
    }

    /**
     * The mode update runs before the field is stored because it may null out title. For example,
     * with mode 0 and an empty title, setMenuViewUIMode(0) clears title, and the new value is then
     * written back.
     */
    @Override
    public MenuItem setTitle(CharSequence title) {
        updateTitleUiMode(title);
        this.title = title;
        if (menuItemView != null) {
            menuItemView.setText(title);
        }
        return this;
    }

    @Override
    public CharSequence getTitle() {
        // Reads the view's current text, which a mode switch may have cleared; the field is used
        // only when there is no view.
        if (menuItemView != null) {
            return menuItemView.getText();
        }
        return title;
    }

    @Override
    public CharSequence getTitleCondensed() {
        return null;
    }

    public MenuItem setContentDescriptionCompat(CharSequence contentDescription) {
        this.contentDescriptionCompat = contentDescription;
        ColorTintUtils.setTalkbackText((View) this.menuItemView, contentDescription);
        ColorTintUtils.setTalkbackText(this.actionView, contentDescription);
        return this;
    }

    public CharSequence getContentDescriptionCompat() {
        return contentDescriptionCompat;
    }

    public boolean isCanUseLandStyle() {
        return canUseLandStyle;
    }

    @Override
    public Drawable getIcon() {
        if (menuItemView == null) return null;
        return menuItemView.getIcon();
    }

    public int getIconResId() {
        return iconResId;
    }

    @Override
    public MenuItem setIcon(int iconRes) {
        this.iconResId = iconRes;
        setIcon(iconRes, canUseLandStyle);
        return this;
    }

    /**
     * The mode update comes first because a non-zero mode resets iconResId; assigning iconResId
     * afterwards keeps it. A valid id flips the mode to 0 and clears the title. Any running icon
     * animation is stopped before the drawable is swapped.
     */
    public MenuItem setIcon(int iconRes, boolean useLandStyle) {
        this.canUseLandStyle = useLandStyle;
        updateIconUiMode(ColorResUtils.isValidResId(iconRes));
        this.iconResId = iconRes;
        this.lottieDrawableFileName = null;
        if (menuItemView != null) {
            menuItemView.stopMenuItemIconAnimation();
            menuItemView.setIcon(ColorResUtils.getDrawableRes(context, iconRes, true), canUseLandStyle);
        }
        return this;
    }

    @Override
    public MenuItem setIcon(Drawable icon) {
        setIcon(icon, canUseLandStyle);
        return this;
    }

    /**
     * Drawables have no resource id, so iconResId becomes -1. Any non-null drawable counts as
     * present and selects mode 0.
     */
    public MenuItem setIcon(Drawable icon, boolean useLandStyle) {
        this.canUseLandStyle = useLandStyle;
        updateIconUiMode(icon);
        this.iconResId = -1;
        this.lottieDrawableFileName = null;
        if (menuItemView != null) {
            menuItemView.stopMenuItemIconAnimation();
            menuItemView.setIcon(icon, useLandStyle);
        }
        return this;
    }

    /**
     * A non-empty file name selects icon mode. The resource id is cleared so
     * updateIconInfoLandstyle takes its Lottie branch.
     */
    public MenuItem setIconLottieDrawable(String fileName, boolean useLandStyle) {
        this.canUseLandStyle = useLandStyle;
        updateIconUiMode(!LayoutManagerUtils.isEmpty(fileName));
        this.iconResId = -1;
        this.lottieDrawableFileName = fileName;
        if (menuItemView != null) {
            menuItemView.stopMenuItemIconAnimation();
            menuItemView.setIconLottieDrawable(lottieDrawableFileName, useLandStyle);
        }
        return this;
    }

    public String getLottieDrawableFileName() {
        return lottieDrawableFileName;
    }

    // Switches to icon mode (0) when the given value is a present icon.
    private void updateIconUiMode(Object object) {
        int oldUIMode = getMenuViewUIMode();
        int newUIMode = oldUIMode;
        boolean hasIcon = object != null && !Boolean.FALSE.equals(object)
                && !(object instanceof String && LayoutManagerUtils.isEmpty((String) object))
                && (!(object instanceof Integer) || ColorResUtils.isValidResId(LayoutManagerUtils.getInt(object, -1)));
        if (hasIcon && oldUIMode != 0) {
            newUIMode = 0;
        }
        setMenuViewUIMode(newUIMode);
    }

    /**
     * From mode -1 or 0, a non-empty title such as "Save" gives mode 1. Any other mode, or an
     * empty or null title, keeps the current mode, which is still re-applied.
     */
    private void updateTitleUiMode(CharSequence title) {
        int uiMode = getMenuViewUIMode();
        int newUIMode = uiMode;
        if (title != null && !LayoutManagerUtils.isEmpty(title.toString())) {
            if (uiMode == -1 || uiMode == 0) {
                newUIMode = 1;
            }
        }
        setMenuViewUIMode(newUIMode);
    }

    /**
     * In any non-zero mode, the resource id, the Lottie name and the compound drawables are
     * cleared. In mode 0, the title and text are cleared. The view records the mode only when it
     * exists.
     */
    public void setMenuViewUIMode(int uiMode) {
        if (uiMode != 0) {
            iconResId = -1;
            lottieDrawableFileName = null;
            if (menuItemView != null) {
                menuItemView.setCompoundDrawablesRelative(null, null, null, null);
            }
        } else {
            title = null;
            if (menuItemView != null) {
                menuItemView.setText(null);
            }
        }
        if (menuItemView != null) {
            menuItemView.setCurMenuViewUIMode(uiMode);
        }
    }

    /**
     * -1 stands for having no menu item view; updateTitleUiMode treats it like mode 0.
     */
    public int getMenuViewUIMode() {
        if (menuItemView == null) {
            return -1;
        }
        return menuItemView.getCurMenuViewMode();
    }

    public void setMenuCustomIconSize(int size) {
        // The animation is stopped before resizing.
        if (menuItemView != null) {
            menuItemView.stopMenuItemIconAnimation();
            menuItemView.setMenuCustomIconSize(size);
        }
    }

    public MenuItem startMenuItemIconAnimation() {
        if (menuItemView == null) return this;
        menuItemView.startMenuItemIconAnimation();
        return this;
    }

    public MenuItem stopMenuItemIconAnimation() {
        if (menuItemView == null) return this;
        menuItemView.stopMenuItemIconAnimation();
        return this;
    }

    public boolean isRunningMenuItemIconAnimation() {
        if (menuItemView == null) return false;
        return menuItemView.isRunningMenuItemIconAnimation();
    }

    /**
     * A resource icon is re-applied from the view's current drawable rather than reloaded. A
     * Lottie icon goes through LottieIconUtils. An icon set by drawable has neither a resource id
     * nor a file name, so only the flag is stored.
     */
    public MenuItem updateIconInfoLandstyle(boolean canUseLandStyle) {
        this.canUseLandStyle = canUseLandStyle;
        if (this.menuItemView != null) {
            if (ColorResUtils.isValidResId(getIconResId())) {
                this.menuItemView.setIcon(this.menuItemView.getIcon(), canUseLandStyle);
            } else if (!LayoutManagerUtils.isEmpty(this.lottieDrawableFileName)) {
                LottieIconUtils.b(this.menuItemView, getLottieDrawableFileName(), isCanUseLandStyle());
            }
        }
        return this;
    }

    public MenuItem setAlpha(float alpha) {
        // Clamped into 0..1, so 1.4 becomes 1 and -0.2 becomes 0.
        alpha = Math.min(Math.max(alpha, 0f), 1f);
        ColorTintUtils.setViewAlpha(this.menuItemView, alpha);
        ColorTintUtils.setViewAlpha(this.actionView, alpha);
        return this;
    }

    public float getAlpha() {
        // Reads the menu item view when it exists, even if the action view differs.
        if (menuItemView != null) {
            return ColorTintUtils.getAlpha(menuItemView);
        }
        return ColorTintUtils.getAlpha(actionView);
    }

    @Override
    public MenuItem setVisible(boolean visible) {
        // Hidden views use GONE so they take no space, and the parent is then asked to lay out
        // again.
        ColorTintUtils.setViewVisibility((View) menuItemView, visible ? View.VISIBLE : View.GONE);
        ColorTintUtils.setViewVisibility(actionView, visible ? View.VISIBLE : View.GONE);
        requestParentLayout();
        return this;
    }

    @Override
    public boolean isVisible() {
        if (menuItemView != null) {
            return ColorTintUtils.isVisible(menuItemView);
        }
        return ColorTintUtils.isVisible(actionView);
    }

    /**
     * Only one parent is asked, and the menu item view's parent is preferred.
     */
    private void requestParentLayout() {
        if (menuItemView != null && menuItemView.getParent() != null) {
            menuItemView.getParent().requestLayout();
        } else if (actionView != null && actionView.getParent() != null) {
            actionView.getParent().requestLayout();
        }
    }

    @Override
    public MenuItem setEnabled(boolean enabled) {
        ColorTintUtils.setEnabledState(menuItemView, enabled);
        ColorTintUtils.setEnabledState(actionView, enabled);
        return this;
    }

    @Override
    public boolean isEnabled() {
        if (menuItemView != null) {
            return ColorTintUtils.isEnabled(menuItemView);
        }
        return ColorTintUtils.isEnabled(actionView);
    }

    public MenuItem setOnClickListener(View.OnClickListener listener) {
        ColorTintUtils.setClickListener(menuItemView, listener);
        ColorTintUtils.setClickListener(actionView, listener);
        return this;
    }

    @Override
    public MenuItem setContentDescription(CharSequence contentDescription) {
        return this.setContentDescriptionCompat(contentDescription);
    }

    @Override
    public CharSequence getContentDescription() {
        return this.getContentDescriptionCompat();
    }

    /**
     * The current drawable is tinted and passed back through setIcon(Drawable). That resets
     * iconResId to -1 and the Lottie name to null, so a resource icon afterwards takes no branch
     * in updateIconInfoLandstyle. With no menu item view, icon stays null.
     */
    public MenuItem setIconTintListCompat(ColorStateList iconTintList, PorterDuff.Mode iconTintMode) {
        this.iconTintList = iconTintList;
        this.iconTintMode = iconTintMode;
        Drawable icon = null;
        if (menuItemView != null) {
            icon = menuItemView.getIcon();
        }
        ColorTintUtils.tintDrawable(icon, this.iconTintList, this.iconTintMode);
        setIcon(icon);
        return this;
    }

    public MenuItem setTextTintListCompat(ColorStateList textColor) {
        // Kept in the field even without a view, so the getter still reports it.
        this.textTintList = textColor;
        if (menuItemView != null) {
            menuItemView.setTextColor(textColor);
        }
        return this;
    }

    public MenuItem setDefaultIconTint() {
        if (menuItemView != null) {
            menuItemView.seteDefaultIconTint();
        }
        return this;
    }

    /**
     * The tint fields are cleared only when the view exists; otherwise every stored tint is kept.
     */
    public MenuItem setMenuItemTintDefault() {
        if (menuItemView != null) {
            this.iconTintMode = null;
            this.iconTintList = null;
            this.textTintList = null;
            menuItemView.setDefaultTextColor();
            menuItemView.seteDefaultIconTint();
        }
        return this;
    }

    public MenuItem setCustomMenuTextColorFolllowSystemColor(boolean follow) {
        if (menuItemView != null) {
            menuItemView.setCustomMenuTextColorFolllowSystemColor(follow);
        }
        return this;
    }

    public ColorStateList getTextTintListCompat() {
        return this.textTintList;
    }

    public ColorStateList getIconTintListCompat() {
        return this.iconTintList;
    }

    public PorterDuff.Mode getIconTintModeCompat() {
        return this.iconTintMode;
    }

    /**
     * SRC_IN is used when no mode was chosen before; an existing mode is kept.
     */
    public MenuItem setIconTintListCompat(ColorStateList tint) {
        this.iconTintList = tint;
        if (iconTintMode == null) {
            iconTintMode = PorterDuff.Mode.SRC_IN;
        }
        this.setIconTintListCompat(iconTintList, iconTintMode);
        return this;
    }

    /**
     * Re-applies the tint with the stored list, which may still be null.
     */
    public MenuItem setIconTintModeCompat(PorterDuff.Mode tintMode) {
        this.iconTintMode = tintMode;
        this.setIconTintListCompat(iconTintList, iconTintMode);
        return this;
    }

    @Override
    public MenuItem setIconTintList(ColorStateList tint) {
        return this.setIconTintListCompat(tint);
    }

    @Override
    public MenuItem setIconTintMode(PorterDuff.Mode tintMode) {
        return this.setIconTintModeCompat(tintMode);
    }

    @Override
    public ColorStateList getIconTintList() {
        return this.getIconTintListCompat();
    }

    @Override
    public PorterDuff.Mode getIconTintMode() {
        return this.getIconTintModeCompat();
    }

    @Override
    public MenuItem setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    @Override
    public Intent getIntent() {
        return this.intent;
    }

    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar) {
        return this;
    }

    @Override
    public MenuItem setNumericShortcut(char numericChar) {
        return this;
    }

    @Override
    public char getNumericShortcut() {
        return 0;
    }

    @Override
    public MenuItem setAlphabeticShortcut(char alphaChar) {
        return this;
    }

    @Override
    public char getAlphabeticShortcut() {
        return 0;
    }

    @Override
    public MenuItem setCheckable(boolean checkable) {
        this.checkable = checkable;
        return this;
    }

    @Override
    public boolean isCheckable() {
        return this.checkable;
    }

    @Override
    public MenuItem setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        return this;
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return null;
    }

    @Override
    public void setShowAsAction(int show) {
    }

    @Override
    public MenuItem setShowAsActionFlags(int show) {
        return this;
    }

    @Override
    public boolean isActionViewExpanded() {
        return false;
    }

    @Override
    public MenuItem setOnActionExpandListener(OnActionExpandListener onActionExpandListener) {
        return this;
    }

    @Override
    public boolean expandActionView() {
        return false;
    }

    @Override
    public boolean collapseActionView() {
        return false;
    }

    @Override
    public boolean hasSubMenu() {
        return false;
    }

    @Override
    public SubMenu getSubMenu() {
        return null;
    }

    @Override
    public MenuItem setTitleCondensed(CharSequence title) {
        return this;
    }

    @Override
    public MenuItem setTooltipText(CharSequence charSequence) {
        return this;
    }

    @Override
    public CharSequence getTooltipText() {
        return null;
    }

    @Override
    public MenuItem setActionProvider(ActionProvider actionProvider) {
        return this;
    }

    @Override
    public ActionProvider getActionProvider() {
        return null;
    }

}
