/*
 * Static entry point that delegates to the DJManager singleton, fetched once at class
 * initialisation, for the widget factory and the drama service. Constants holds two int ids, 0 and
 * 1.
 */
package com.vivo.mobilead.unified.dj;

public class VivoDJAd {

    private static final DJManager instance = DJManager.getInstance();

    public static IDJVWidgetFactory factory() {
        return instance.getWidgetFactory();
    }

    public static IVivoDJService service() {
        return instance.getService();
    }


    public static class Constants {
        /**
         * 分类id
         */
        public static final int CATEGORY = 0;
        /**
         * search 标签id
         */
        public static final int SEARCH = 1;
    }


}
