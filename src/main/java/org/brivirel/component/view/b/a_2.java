package org.brivirel.component.view.b;

public class a_2 {
}
