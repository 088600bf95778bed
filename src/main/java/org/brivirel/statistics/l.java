package org.brivirel.statistics;

public interface l {
}
