package org.brivirel.vcard.render.jsruntime.module;

import android.content.Context;
import android.util.DisplayMetrics;

import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.RequestContext;
import org.brivirel.vcard.model.AppInfoParser;
import org.brivirel.vcard.render.PageManager;
import org.brivirel.vcard.render.RootView;
import org.brivirel.vcard.runtime.ContextProvider;
import org.brivirel.vcard.runtime.NightModeUtils;
import org.brivirel.vcard.ui.FontLevelUtils;

/**
 * system.configuration of a card, read from the device: getThemeMode 1 in dark mode, else 0;
 * getFontLevel the system font size's level (1-based, FontLevelUtils); getShowLevel the display
 * size, as the scale of the screen's density to the device's own.
 */
public class ConfigurationModule extends ModuleExtension {

    @Override
    public void attach(RootView rootView, PageManager pageManager, AppInfoParser model) {
    }

    @Override
    protected BridgeResponse invoke(RequestContext request) throws Exception {
        String action = request.getAction();
        Context context = ContextProvider.getInstance().getContext();
        if ("getThemeMode".equals(action)) {
            return new BridgeResponse(Integer.valueOf(NightModeUtils.isDarkMode() ? 1 : 0));
        } else if ("getFontLevel".equals(action)) {
            return new BridgeResponse(Integer.valueOf(FontLevelUtils.getCurFontLevel(context, true, 0f)));
        } else if ("getShowLevel".equals(action)) {
            int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
            return new BridgeResponse(Float.valueOf((float) densityDpi / DisplayMetrics.DENSITY_DEVICE_STABLE));
        }
        return BridgeResponse.NO_ACTION;
    }

    @Override
    public String getName() {
        return "system.configuration";
    }
}
