package org.brivirel.render;

public class VDomChangeAction {
}
