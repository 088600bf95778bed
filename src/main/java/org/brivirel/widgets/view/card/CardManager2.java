package org.brivirel.widgets.view.card;

public class CardManager2 {
}
