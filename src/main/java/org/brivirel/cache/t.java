package org.brivirel.cache;

public interface t {
}
