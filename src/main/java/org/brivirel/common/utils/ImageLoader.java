package org.brivirel.common.utils;

public interface ImageLoader {
}
