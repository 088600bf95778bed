package org.brivirel.component;

public class Container {
}
