package org.brivirel.common.utils;

public class ap {
}
