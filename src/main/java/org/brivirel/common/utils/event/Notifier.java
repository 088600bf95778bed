package org.brivirel.common.utils.event;

public class Notifier {
}
