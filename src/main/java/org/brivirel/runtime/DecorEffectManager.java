package org.brivirel.runtime;

public class DecorEffectManager {
}
