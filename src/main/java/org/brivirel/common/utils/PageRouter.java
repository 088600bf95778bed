package org.brivirel.common.utils;

public class PageRouter {
}
