/*
 * Factory that builds a drama detail view from its parcelable parameters.
 */
package com.vivo.mobilead.unified.dj;

public interface IDJVWidgetFactory {

    public IDJVView createDramaDetail(VDJViewDramaDetailParams params);

}
