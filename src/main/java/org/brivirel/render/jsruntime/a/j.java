package org.brivirel.render.jsruntime.a;

public class j {
}
