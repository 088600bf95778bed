package org.brivirel.common.utils;

public class FileUtils2 {
}
