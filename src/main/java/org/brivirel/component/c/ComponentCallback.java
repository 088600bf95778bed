package org.brivirel.component.c;

/** The component callback the widgets' constructors and the ad providers take. */
public interface ComponentCallback extends ComponentRenderCallback {
}
