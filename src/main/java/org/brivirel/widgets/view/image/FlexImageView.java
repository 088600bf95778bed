package org.brivirel.widgets.view.image;

public class FlexImageView {
}
