/*
 * Central lookups for the colour resources and list margin used by preference rows. Each colour
 * method returns a fixed resource id from the list-item or click-drawable widget libraries. Some
 * pairs share an id, such as the two category-title methods and the two title methods, and
 * getSubTitleColorResID returns the same id for either value of enabled. getListStartAndEndMargin
 * converts 30dp on tablets, or 24dp otherwise, to pixels.
 */
package androidx.preference;

import com.torviria.core.shape.ResultCallback;
import com.torviria.core.shape.DensityUtils;

public class PreferenceResUtils {
    public static int getTitleThemeColorResID() {
        return com.torviria.widget.listitem.R.color.torviria_vlistitem_content_title_color_rom13_0;
    }

    public static int getSubTitleThemeColorResID() {
        return com.torviria.widget.listitem.R.color.torviria_vlistitem_subtitle_color_rom13_0;
    }

    public static int getSummaryThemeColorResID() {
        return com.torviria.widget.listitem.R.color.torviria_vlistitem_summary_color_rom13_0;
    }

    public static int getBackgroundThemeColorResID() {
        return com.torviria.widget.vclickdrawable.R.color.torviria_vclickdrawable_background_rom13_5;
    }

    public static int getCategoryTitleColorResID() {
        return com.torviria.widget.listitem.R.color.torviria_vlistitem_heading_title_color_rom13_0;
    }

    /**
     * PreferenceCategory reads this one for its heading title under a global theme.
     */
    public static int getCategoryTitleThemeColorResID() {
        return com.torviria.widget.listitem.R.color.torviria_vlistitem_heading_title_color_rom13_0;
    }

    public static int getTitleColorResID() {
        return com.torviria.widget.listitem.R.color.torviria_vlistitem_content_title_color_rom13_0;
    }

    public static int getSubTitleColorResID(boolean enabled) {
        return com.torviria.widget.listitem.R.color.torviria_vlistitem_subtitle_color_rom13_0;
    }


    public static int getListStartAndEndMargin() {
        return DensityUtils.dp2Px(ResultCallback.isPad() ? 30 : 24);
    }
}
