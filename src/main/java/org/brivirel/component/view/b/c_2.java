package org.brivirel.component.view.b;

public interface c_2 {
}
