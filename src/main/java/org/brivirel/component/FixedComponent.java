package org.brivirel.component;

public class FixedComponent {
}
