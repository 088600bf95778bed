package org.brivirel.component.view;

public interface c_2 {
}
