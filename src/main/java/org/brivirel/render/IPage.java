package org.brivirel.render;

public interface IPage {
}
