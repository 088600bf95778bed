package org.brivirel.cache;

public class CacheException {
}
