package org.brivirel.cache;

public class AppCacheManager {
}
