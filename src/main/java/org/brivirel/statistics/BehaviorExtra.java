package org.brivirel.statistics;

public class BehaviorExtra {
}
