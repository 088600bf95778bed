package org.brivirel.bridge;

public class Responses {
}
