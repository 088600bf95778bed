/*
 * Contract for a presenter with a single start step.
 */
package com.vivo.hybrid.common.ui;

public interface Presenter<T extends BaseView> {
    void start();
}
