package org.brivirel.cache;

public class CacheManager {
}
