package org.brivirel.features.game.utils;

public class AppTypeChecker {
}
