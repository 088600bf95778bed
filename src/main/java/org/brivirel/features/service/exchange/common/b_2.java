package org.brivirel.features.service.exchange.common;

public class b_2 {
}
