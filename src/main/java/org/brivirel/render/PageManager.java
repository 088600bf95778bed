package org.brivirel.render;

public class PageManager {
}
