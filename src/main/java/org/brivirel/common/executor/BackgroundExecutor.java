package org.brivirel.common.executor;

public class BackgroundExecutor {
}
