/*
 * Binds one ad response to a grid cell, showing its icon and name, for the adapter that
 * BoxExitFloatPresenter builds. onViewCreate caches the icon and name views once per holder, and
 * each onBind reuses them.
 */
package com.vivo.hybrid.game.main.exit.boxfloat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torviria.core.shape.PressEffectUtils;
import com.vivo.hybrid.common.base2.PresenterViewHolder;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.logging.LogUtils;
import com.vivo.mobilead.unified.boxexitfloat.UnifiedVivoBoxExitFloatResponse;

public class BoxExitFloatItemPresenter extends PresenterViewHolder {
    private View rootView;
    private SimpleDraweeView iconView;
    private TextView nameView;

    public BoxExitFloatItemPresenter(Context context, int boxStyle, ViewGroup parent, boolean orientation) {
        super(context, boxStyle, parent, orientation);
        mContext = context;
    }


    @Override
    protected void onViewCreate(final View view) {
        rootView = view;
        iconView = (SimpleDraweeView) view.findViewById(R.id.game_item_recom_icon);
        nameView = (TextView) view.findViewById(R.id.game_item_recom_tv);
        // Name text is capped at font level 3, and the whole cell view gets a press effect.
        FontSizeUtils.limitFontSize(mContext, nameView, 3);
        PressEffectUtils.setPressEffect(view, 2);
    }

    @Override
    protected void onBind(Object data, Object[] payloads) {
        // Data must be a UnifiedVivoBoxExitFloatResponse; any other type fails the cast.
        UnifiedVivoBoxExitFloatResponse response = (UnifiedVivoBoxExitFloatResponse) data;
        bindResponse(response, payloads);
    }

    /**
     * A null response returns without clearing anything, so the cell keeps whatever it showed
     * before.
     */
    protected void bindResponse(final UnifiedVivoBoxExitFloatResponse data, Object... payloads) {
        if (data == null) {
            return;
        }
        loadImage(iconView, data.getIconUrl());
        if (nameView != null) {
            nameView.setText(data.getIconName());
        }
    }

    protected void loadImage(SimpleDraweeView imageView, String url) {
        // Only null is checked here; an empty url is still passed to setImageURI.
        if (imageView == null || url == null) {
            LogUtils.logWarning("BoxExitFloatItemPresenter", "loadImage view or uri is empty.");
            return;
        }
        imageView.setImageURI(url);
    }


}
