package org.brivirel.statistics;

public interface StatisticsProvider {
}
