/*
 * Marker interface that links a view type to its bindable and presenter type parameters.
 */
package com.vivo.hybrid.common.ui;

public interface BaseView<V extends Bindable, M extends Presenter> {}
