package org.brivirel.cache;

public class CacheStorage {
}
