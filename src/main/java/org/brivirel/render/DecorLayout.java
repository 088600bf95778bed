package org.brivirel.render;

public class DecorLayout {
}
