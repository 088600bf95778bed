package org.brivirel.model;

public class ConfigInfo {
}
