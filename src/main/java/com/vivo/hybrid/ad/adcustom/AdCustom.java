package com.vivo.hybrid.ad.adcustom;

import android.content.Context;

import java.util.Map;

import org.brivirel.component.Container;
import org.brivirel.component.constants.Attributes;
import org.brivirel.runtime.HapEngine;

/**
 * The platform's ad-custom component: the custom ad of a union app, which carries the app's union
 * id into the ad request.
 */
public class AdCustom extends org.brivirel.widgets.adcustom.AdCustom {
    private String unionId;

    public AdCustom(HapEngine hapEngine, Context context, Container parent, int ref,
            org.brivirel.component.c.ComponentCallback callback, Map savedState) {
        super(hapEngine, context, parent, ref, callback, savedState);
    }

    @Override
    protected boolean setAttribute(String attribute, Object value) {
        if ("unionId".equals(attribute)) {
            unionId = Attributes.getString(value);
            return true;
        }
        return super.setAttribute(attribute, value);
    }

    public String getUnionId() {
        return unionId;
    }
}
