package org.brivirel.privacy.checker;

public class RestrictedModeChecker {
}
