package org.brivirel.card.support.impl;

public class InsetImpl {
}
