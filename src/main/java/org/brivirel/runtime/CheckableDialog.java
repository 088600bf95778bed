package org.brivirel.runtime;

public interface CheckableDialog {
}
