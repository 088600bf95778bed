package org.brivirel.model;

public class Router {
}
