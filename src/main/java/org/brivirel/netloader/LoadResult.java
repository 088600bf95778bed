package org.brivirel.netloader;

public class LoadResult {
}
