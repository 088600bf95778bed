package org.brivirel.component;

public class Component {
}
