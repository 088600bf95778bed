package org.brivirel.common.utils;

public class ActivityUtils2 {
}
