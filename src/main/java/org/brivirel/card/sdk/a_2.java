package org.brivirel.card.sdk;

public class a_2 {
}
