package org.brivirel.widgets;

public class Swiper {
}
