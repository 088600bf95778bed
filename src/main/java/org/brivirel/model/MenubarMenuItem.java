package org.brivirel.model;

/**
 * One entry of the menubar's menu under the names the host's sysop provider uses: its text, icon,
 * type and flag (as MenubarItemData holds them), the key that names it apart from its text, and
 * the unread count the message entry shows.
 */
public class MenubarMenuItem extends MenubarItemData {
    private int count;

    public MenubarMenuItem(String title, int drawableId, int type, boolean showPoint) {
        super(title, drawableId, type, showPoint);
    }

    public void setUnreadCount(int count) {
        this.count = count;
    }

    public int getUnreadCount() {
        return count;
    }
}
