package org.brivirel.widgets;

public class QuickCard {
}
