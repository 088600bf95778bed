package org.brivirel.platform.injection;

public interface a_2 {
}
