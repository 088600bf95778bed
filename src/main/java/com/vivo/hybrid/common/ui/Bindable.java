/*
 * Contract for an object that accepts the view it should drive.
 */
package com.vivo.hybrid.common.ui;

public interface Bindable<T extends BaseView> {

    void bindView(T t);

}
