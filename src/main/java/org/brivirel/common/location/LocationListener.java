package org.brivirel.common.location;

public class LocationListener {
}
