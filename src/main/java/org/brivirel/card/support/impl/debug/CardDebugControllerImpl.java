package org.brivirel.card.support.impl.debug;

public class CardDebugControllerImpl {
}
