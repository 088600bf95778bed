package org.brivirel.features;

public class Network {
}
