/*
 * Callback for a view that is attached or added into a root layout and later dismissed.
 */
package com.vivo.hybrid.game.jumpswitch;

import android.view.ViewGroup;
import android.widget.FrameLayout;

public interface SwitchViewCallback {

    void  onDismiss();

    void onAttachView(ViewGroup root);

    void onAddView(ViewGroup root, FrameLayout.LayoutParams params);


}
