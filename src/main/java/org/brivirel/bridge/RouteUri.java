package org.brivirel.bridge;

public class RouteUri {
}
