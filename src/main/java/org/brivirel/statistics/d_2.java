package org.brivirel.statistics;

public interface d_2 {
}
