package org.brivirel.statistics;

public class StatisticsManager {
}
