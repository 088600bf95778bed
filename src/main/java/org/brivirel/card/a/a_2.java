package org.brivirel.card.a;

public interface a_2 {
}
