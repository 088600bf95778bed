package org.brivirel.tracking;

public class StatisticsManager {
}
