package org.brivirel.cache;

public class CacheEntry {
}
