package org.brivirel.statistics;

public interface b_2 {
}
