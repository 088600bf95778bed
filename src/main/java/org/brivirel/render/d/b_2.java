package org.brivirel.render.d;

public interface b_2 {
}
