package org.brivirel.component.constants;

public class Attributes {
}
