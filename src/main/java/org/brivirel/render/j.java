package org.brivirel.render;

public class j {
}
