package org.brivirel.cache;

public interface AppCacheListener {
}
