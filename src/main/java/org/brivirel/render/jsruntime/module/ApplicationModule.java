package org.brivirel.render.jsruntime.module;

public class ApplicationModule {
}
