package org.brivirel.bridge;

public class Response {
}
