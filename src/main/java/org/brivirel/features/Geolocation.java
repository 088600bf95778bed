package org.brivirel.features;

public class Geolocation {
}
