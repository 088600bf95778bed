package org.brivirel.component.bridge;

public class ActionExecutor {
}
