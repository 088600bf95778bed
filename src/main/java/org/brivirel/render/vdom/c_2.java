package org.brivirel.render.vdom;

public interface c_2 {
}
