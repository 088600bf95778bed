/*
 * Holds a single DJManager created lazily through the nested holder class, which class loading
 * builds only on the first getInstance call. getWidgetFactory and getService build a new object on
 * every call, so callers should not expect shared state between results.
 */
package com.vivo.mobilead.unified.dj;

public class DJManager {

    private static class InstanceHolder {
        private static final DJManager INSTANCE = new DJManager();
    }

    public static DJManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public IDJVWidgetFactory getWidgetFactory(){
        return new IDJVWidgetFactory() {
            @Override
            public IDJVView createDramaDetail(VDJViewDramaDetailParams param) {
                return new DramaViewImpl(param);
            }
        };
    }

    public IVivoDJService getService() {
        return new VivoDJServiceImpl();
    }

}
