package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.TypedArrayUtils;
import androidx.core.view.ViewCompat;

import com.torviria.widget.listitem.VListBase;
import com.torviria.widget.listitem.VListContent;
import com.torviria.widget.vclickdrawable.ClickSelectorDrawable;

/**
 * The members the vendor-modified Preference had and the served androidx.preference lacks: the
 * list-item row (a VListContent) with its subtitle, badge, icon size and widget, and the card state
 * of VPreference (type, radius, padding, colours), under the names the settings screens use.
 */
public class VivoPreference extends Preference {

    /** The context the preference was made with. */
    protected Context context;
    /** The bound item view. */
    protected View itemView;
    /** The card background, made on first use by the subclass that draws it. */
    protected ClickSelectorDrawable backgroundDrawable;
    /** The list-item row of the bound item view. */
    protected VListContent listContent;
    /** The subtitle. */
    protected CharSequence subtitle;
    /** The card start and end padding. */
    protected int marginStart;
    /** The extra top and bottom padding of the card type. */
    protected int cardPaddingTop;
    protected int cardPaddingBottom;
    /** The click feedback, card and divider colours; 0 means unset. */
    protected int itemClickBackground;
    protected int cardBackground;
    protected int dividerLineColor;
    /** The card corner radius. */
    protected int cardRadius;
    /** The card shape last applied; -1 means none. */
    protected int lastCardType = -1;
    /** Whether the in-group divider and the divider line show. */
    protected boolean cardDividerShow;
    protected boolean dividerLineShow;

    final VPreference vPreference = new VPreference();
    private boolean widgetVisible;
    /** Whether the badge shows. */
    protected boolean showBadge;
    /** The icon size; -1 leaves the row's own. */
    protected int iconSize = -1;
    /** Whether the row shows the icon. */
    protected boolean showIcon = true;
    /**
     * Whether a click anywhere on the row toggles a two-state preference; when false, only its
     * switch does (or the row while an accessibility service is on).
     */
    protected boolean itemClick = true;
    /** Whether the row, rather than its switch, is described to accessibility as one toggle. */
    protected boolean accessClickable = true;
    /** The wait listener of a switch row (a VMoveBoolButton.OnWaitListener). */
    protected Object switchWaitListener;
    /** The row's click listener: the preference's own click. */
    protected final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            performClick(view);
        }
    };
    private View widget;
    private View widgetLayoutView;

    public VivoPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initAttributes(context, attrs, defStyleAttr, defStyleRes);
        widgetVisible = vPreference.showWidget;
        showBadge = vPreference.showBadge;
        iconSize = vPreference.iconSize;
        subtitle = vPreference.subtitle;
        if (getLayoutResource() == R.layout.preference) {
            setLayoutResource(com.vivo.hybrid.R.layout.vivo_preference);
        }
        syncCardState();
    }

    public VivoPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VivoPreference(Context context, AttributeSet attrs) {
        this(context, attrs, TypedArrayUtils.getAttr(context, R.attr.preferenceStyle,
                android.R.attr.preferenceStyle));
    }

    public VivoPreference(Context context) {
        this(context, null);
    }

    /**
     * Reads the attributes; called from the constructor, for a subclass to set up its own state
     * at the same time.
     */
    protected void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        vPreference.initAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void syncCardState() {
        marginStart = vPreference.marginStart;
        cardPaddingTop = vPreference.paddingTop;
        cardPaddingBottom = vPreference.paddingBottom;
        itemClickBackground = vPreference.itemClickBackground;
        cardBackground = vPreference.cardBackground;
        dividerLineColor = vPreference.dividerLineColor;
        cardRadius = vPreference.cardRadius;
        cardDividerShow = vPreference.cardDividerShow;
        dividerLineShow = vPreference.dividerLineShow;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        itemView = holder.itemView;
        listContent = findListContent(holder.itemView);
        syncCardState();
        if (listContent != null) {
            listContent.setTitle(getTitle());
            listContent.setSummary(getSummary());
            listContent.setSubtitle(subtitle);
            if (getIcon() != null) {
                listContent.setIcon(getIcon());
            }
            if (iconSize != -1) {
                listContent.setIconSize(iconSize);
            }
            listContent.setBadgeVisible(showBadge);
            if (widget != null) {
                listContent.setWidgetType(VListBase.WIDGET_CUSTOM, widget);
            } else if (getWidgetLayoutResource() != 0) {
                if (widgetLayoutView == null) {
                    widgetLayoutView = LayoutInflater.from(context).inflate(getWidgetLayoutResource(), listContent, false);
                }
                listContent.setWidgetType(VListBase.WIDGET_CUSTOM, widgetLayoutView);
            } else {
                listContent.setWidgetType(widgetVisible ? VListBase.WIDGET_ARROW_RIGHT : VListBase.WIDGET_NONE);
            }
            onBindVivoHolder(holder.itemView);
        }
    }

    private static VListContent findListContent(View view) {
        if (view instanceof VListContent) {
            return (VListContent) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                VListContent found = findListContent(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Called at each bind, once the row is known, for the subclass to style it.
     */
    protected void onBindVivoHolder(View view) {
    }

    /**
     * A row with no card shape takes the plain list selector when selectable, else no background;
     * a card row takes the card selector.
     */
    public void setListBackground(View view, boolean selectable) {
        if (!(view instanceof VListContent)) {
            return;
        }
        VListContent listContent = (VListContent) view;
        if (getCardType() == -1) {
            if (selectable) {
                listContent.showListItemSelector();
            } else {
                ViewCompat.setBackground(listContent, null);
            }
        } else {
            listContent.showCardListItemSelector();
        }
        lastCardType = getCardType();
    }

    public boolean isCardGroup() {
        return vPreference.isCardGroup();
    }

    public int getCardType() {
        return vPreference.getCardType();
    }

    public void setCardType(int cardType) {
        vPreference.setCardType(cardType);
        syncCardState();
        notifyChanged();
    }

    public void setMarginStartAndEnd(int margin) {
        vPreference.setMarginStartAndEnd(margin);
        syncCardState();
    }

    /**
     * The second summary line, shown as the row's subtitle.
     */
    public void setSummaryEx(CharSequence summaryEx) {
        setSubtitle(summaryEx);
    }

    public void showDividerLine(boolean cardDividerShow, boolean dividerLineShow) {
        vPreference.showDividerLine(cardDividerShow, dividerLineShow);
        syncCardState();
    }

    public VListContent getListContent() {
        return listContent;
    }

    public void setWidgetVisibility(boolean visible) {
        if (widgetVisible != visible) {
            widgetVisible = visible;
            notifyChanged();
        }
    }

    public void setWidget(View widget) {
        if (this.widget != widget) {
            this.widget = widget;
            if (listContent != null) {
                if (widget != null) {
                    listContent.setWidgetType(VListBase.WIDGET_CUSTOM, widget);
                } else {
                    listContent.setWidgetType(widgetVisible ? VListBase.WIDGET_ARROW_RIGHT : VListBase.WIDGET_NONE);
                }
            }
        }
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
        if (listContent != null) {
            listContent.setSubtitle(subtitle);
        } else {
            notifyChanged();
        }
    }

    public void setBadgeVisibility(boolean visible) {
        showBadge = visible;
        if (listContent != null) {
            listContent.setBadgeVisible(visible);
        }
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
        if (listContent != null) {
            listContent.setIconSize(iconSize);
        }
    }

    /**
     * Binds the row again.
     */
    protected void refresh() {
        notifyChanged();
    }

    /** Whether the row shows a widget of its own (set, or a widget layout) rather than the list item's. */
    public boolean getCustomWidget() {
        return widget != null || getWidgetLayoutResource() != 0;
    }

    public Object getWaitListener() {
        return switchWaitListener;
    }

    /**
     * Enables or disables the view and, for a group, all views inside it, as the preference is.
     */
    protected void setViewsEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                setViewsEnabled(group.getChildAt(i), enabled);
            }
        }
    }
}
