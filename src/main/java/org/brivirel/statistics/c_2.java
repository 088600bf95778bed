package org.brivirel.statistics;

public interface c_2 {
}
