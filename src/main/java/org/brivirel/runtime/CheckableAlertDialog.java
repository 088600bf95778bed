package org.brivirel.runtime;

public class CheckableAlertDialog {
}
