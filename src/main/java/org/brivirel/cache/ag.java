package org.brivirel.cache;

public interface ag {
}
