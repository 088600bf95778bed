package org.brivirel.card.api;

public interface VirtualCardListener {
}
