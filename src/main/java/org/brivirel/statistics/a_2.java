package org.brivirel.statistics;

public interface a_2 {
}
