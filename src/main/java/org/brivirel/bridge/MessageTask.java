package org.brivirel.bridge;

public class MessageTask {
}
