package org.brivirel.features.a.b;

public interface a_2 {
}
