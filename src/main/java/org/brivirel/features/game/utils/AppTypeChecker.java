package org.brivirel.features.game.utils;

/** org.brivirel.common.game.util.AppTypeChecker under the name the report helpers import. */
public class AppTypeChecker extends org.brivirel.common.game.util.AppTypeChecker {
}
