package org.brivirel.render;

public interface FontProvider {
}
