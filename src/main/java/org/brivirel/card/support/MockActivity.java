package org.brivirel.card.support;

public class MockActivity {
}
