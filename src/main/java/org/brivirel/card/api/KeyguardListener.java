package org.brivirel.card.api;

public class KeyguardListener {
}
