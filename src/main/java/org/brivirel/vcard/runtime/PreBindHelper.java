package org.brivirel.vcard.runtime;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import org.brivirel.vcard.cache.CardCache;

/**
 * Tells whether the card service binds its installer and the platform's card manager ahead of a
 * request for a host: a host that has cards installed (a card resource dir
 * "<package>_vivo_card_<hostId>") will ask for their updates.
 */
public class PreBindHelper {

    private static class Holder {
        static final PreBindHelper INSTANCE = new PreBindHelper();
    }

    public static PreBindHelper getInstance() {
        return Holder.INSTANCE;
    }

    public boolean isPreBind(String hostId) {
        Context context = ApplicationDelegate.getInstance().getContext();
        if (context == null || TextUtils.isEmpty(hostId)) {
            return false;
        }
        String[] names = CardCache.getCardResourceDir(context).list();
        if (names == null) {
            return false;
        }
        String suffix = "_vivo_card_" + hostId;
        for (String name : names) {
            if (name.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }
}
