package org.brivirel.card.support;

public class c_2 {
}
