package org.brivirel.common.executors;

public class BackgroundExecutor {
}
