package com.vivo.ad.mobilead;

import android.content.DialogInterface;
import android.view.View;

import com.vivo.mobilead.listener.AdClickListener;
import com.vivo.mobilead.listener.AdWidgetListener;

/**
 * A retain dialog a video ad shows when the user tries to leave before the reward: the ad it is
 * about, its title, its listeners. The two dialogs take the ad, back key and listeners under
 * their own names; the names the video layout calls hand on to them.
 *
 * @param <T> the ad
 */
public interface DialogHost<T> {

    void show();

    void setOnDismissListener(DialogInterface.OnDismissListener listener);

    void setOnShowListener(DialogInterface.OnShowListener listener);

    void setTitle(String title);

    default void setAdData(T ad) {
        setAdItem(ad);
    }

    default void setAdItem(T ad) {
        bindAd(ad);
    }

    default void bindAd(T ad) {
    }

    default void setBackPressedListener(BackPressListener listener) {
        setBackListener(listener);
    }

    default void setBackListener(BackPressListener listener) {
    }

    default void setDismissListener(DialogInterface.OnDismissListener listener) {
        setOnDismissListener(listener);
    }

    default void setShowListener(DialogInterface.OnShowListener listener) {
        setOnShowListener(listener);
    }

    default void setAdListener(AdClickListener listener) {
    }

    default void setClickListener(AdWidgetListener listener) {
    }

    default void setDialogParams(DialogParams params) {
    }

    /**
     * The view the dialog is shown over.
     */
    default void setOwnerView(View ownerView) {
    }
}
