package org.brivirel.render;

public interface RootView {
}
