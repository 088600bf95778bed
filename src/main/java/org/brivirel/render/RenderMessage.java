package org.brivirel.render;

public interface RenderMessage {
}
