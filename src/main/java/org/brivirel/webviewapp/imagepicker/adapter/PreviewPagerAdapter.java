package org.brivirel.webviewapp.imagepicker.adapter;

public class PreviewPagerAdapter {
}
