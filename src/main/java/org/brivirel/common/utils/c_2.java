package org.brivirel.common.utils;

public class c_2 {
}
