package org.brivirel.card.api.debug;

public class CardDebugService {
}
