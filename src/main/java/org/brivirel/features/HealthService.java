package org.brivirel.features;

public class HealthService {
}
