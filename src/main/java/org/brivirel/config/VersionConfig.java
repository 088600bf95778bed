package org.brivirel.config;

public class VersionConfig {
}
