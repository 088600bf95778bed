package org.brivirel.widgets.map;

public interface c_2 {
}
