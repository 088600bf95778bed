package org.brivirel.features;

public class Telecom {
}
