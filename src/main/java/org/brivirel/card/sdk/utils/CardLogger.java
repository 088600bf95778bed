package org.brivirel.card.sdk.utils;

public class CardLogger {
}
