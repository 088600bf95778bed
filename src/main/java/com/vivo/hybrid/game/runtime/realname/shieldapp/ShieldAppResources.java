/*
 * Wraps an existing Resources so that text lookups swap the game wording for app wording, with
 * each override applying the same single substitution to the base result.
 */
package com.vivo.hybrid.game.runtime.realname.shieldapp;

import android.content.res.Resources;
import android.text.TextUtils;

/**
 * Resources wrapper that replaces game wording with app wording in returned texts.
 */
public class ShieldAppResources extends Resources {

    private String mGame = "游戏";
    private String mMiniGame = "小游戏";
    private String mApp = "应用";
    private String mQuickApp = "快应用";

    public ShieldAppResources(Resources baseResources) {
        // Uses the base object's assets, metrics and configuration, so ids resolve to the same
        // texts as the wrapped resources.
        super(baseResources.getAssets(), baseResources.getDisplayMetrics(), baseResources.getConfiguration());
    }


    @Override
    public CharSequence getText(int id) throws NotFoundException {
        CharSequence value = super.getText(id);

        if (null != value) {
            String valueStr = value.toString();
            // The mini-game word contains the game word, so it is checked first. For example,
            // "小游戏" becomes "快应用", not "小应用". When it matches, only its occurrences change, and a
            // separate game word in the same text stays as it is.
            if (!TextUtils.isEmpty(valueStr) && valueStr.contains(mMiniGame)) {
                // The replacement result is a plain String, so any styling spans from the original
                // text are lost.
                value = valueStr.replace(mMiniGame, mQuickApp);
            } else if (!TextUtils.isEmpty(valueStr) && valueStr.contains(mGame)) {
                value = valueStr.replace(mGame, mApp);
            }
        }

        return value;
    }

    @Override
    public String getString(int id) throws NotFoundException {
        String value = super.getString(id);

        if (!TextUtils.isEmpty(value) && value.contains(mMiniGame)) {
            value = value.replace(mMiniGame, mQuickApp);
        } else if (!TextUtils.isEmpty(value) && value.contains(mGame)) {
            value = value.replace(mGame, mApp);
        }

        return value;
    }

    @Override
    public String getString(int id, Object... formatArgs) throws NotFoundException {
        // Formatting happens before the substitution, so the words are also replaced inside the
        // inserted formatArgs.
        String value = super.getString(id, formatArgs);

        if (!TextUtils.isEmpty(value) && value.contains(mMiniGame)) {
            value = value.replace(mMiniGame, mQuickApp);
        } else if (!TextUtils.isEmpty(value) && value.contains(mGame)) {
            value = value.replace(mGame, mApp);
        }

        return value;

    }
}
