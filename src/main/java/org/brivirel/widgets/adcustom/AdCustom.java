package org.brivirel.widgets.adcustom;

public class AdCustom {
}
