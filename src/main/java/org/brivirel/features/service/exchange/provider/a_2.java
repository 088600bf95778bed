package org.brivirel.features.service.exchange.provider;

public class a_2 {
}
