/*
 * Callbacks a game menu implementation receives: setup with an isLandApp flag and a list of banner
 * beans, dismissal of its dialog, and a click listener to install.
 */
package com.vivo.hybrid.game.main.titlebar.menu2;

import android.view.View;

import com.vivo.hybrid.game.main.titlebar.banner.GameMenuBannerBean;

import java.util.List;

public interface GameMenuCallback {
    void init(boolean isLandApp, List<GameMenuBannerBean> list);

    void onDialogDismiss();

    void setClickListener(View.OnClickListener onClickListener);
}
