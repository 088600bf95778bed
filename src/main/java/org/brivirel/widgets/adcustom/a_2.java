package org.brivirel.widgets.adcustom;

public interface a_2 {
}
