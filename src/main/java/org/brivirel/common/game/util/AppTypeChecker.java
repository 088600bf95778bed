package org.brivirel.common.game.util;

public class AppTypeChecker {
}
