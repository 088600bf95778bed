package org.brivirel.runtime;

public interface w {
}
