package org.brivirel.webviewapp.imagepicker.view;

public class HackyViewPager {
}
