package org.brivirel.cache;

public class AppCache {
}
