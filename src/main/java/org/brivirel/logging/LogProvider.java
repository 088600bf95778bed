package org.brivirel.logging;

public class LogProvider {
}
