package org.brivirel.statistics;

public interface g {
}
