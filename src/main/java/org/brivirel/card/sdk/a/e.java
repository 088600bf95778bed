package org.brivirel.card.sdk.a;

public class e {
}
