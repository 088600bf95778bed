package org.brivirel.statistics;

public class e_2 {
}
