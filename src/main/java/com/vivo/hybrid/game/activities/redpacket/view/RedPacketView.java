/*
 * Operations of a red-packet widget, implemented by the concrete views and by a lazy forwarding
 * wrapper.
 */
package com.vivo.hybrid.game.activities.redpacket.view;

import android.view.View;

public interface RedPacketView {

    void show();

    void hide();

    void updateTotalTime(long time);

    void updateTaskList();

    void resume();

    void pause();

    void reset();

    void showDivideRemind();

    View getView();

}
