package com.torviria.widget.listitem;

/** The colour resources of a list item shown as a card: pressed and at rest. */
public class ListItemCardColors {

    public static int getDefaultBackground() {
        return R.color.torviria_vclickdrawable_card_default_background;
    }

    public static int getClickBackground() {
        return R.color.torviria_vclickdrawable_card_click_background;
    }
}
