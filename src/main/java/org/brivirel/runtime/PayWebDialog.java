package org.brivirel.runtime;

public class PayWebDialog {
}
