package org.brivirel.component.view.b;

public class d_2 {
}
