package org.brivirel.card.sdk.utils;

public class f_2 {
}
