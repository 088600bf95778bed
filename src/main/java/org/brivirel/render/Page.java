package org.brivirel.render;

public class Page {
}
