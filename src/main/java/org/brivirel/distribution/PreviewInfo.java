package org.brivirel.distribution;

public class PreviewInfo {
}
