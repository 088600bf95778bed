package org.brivirel.component.view;

/** ComponentHost under the name the points bar's and the web component's host views implement. */
public interface c_2 extends ComponentHost {
}
