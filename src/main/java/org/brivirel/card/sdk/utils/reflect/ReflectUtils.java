package org.brivirel.card.sdk.utils.reflect;

public class ReflectUtils {
}
