package org.brivirel.net;

public class LoadResult<T> {
}
