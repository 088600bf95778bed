package com.torviria.widget.listitem;

/** The colours of a list item shown as a card: b() pressed, a() at rest. */
public class a_2 {

    public static int a() {
        return R.color.torviria_vclickdrawable_card_default_background;
    }

    public static int b() {
        return R.color.torviria_vclickdrawable_card_click_background;
    }
}
