package org.brivirel.features.location.baidulocation;

public class LocationProvider {
}
