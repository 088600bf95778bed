package org.brivirel.render.vdom;

public class DocComponent {
}
