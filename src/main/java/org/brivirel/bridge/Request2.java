package org.brivirel.bridge;

public class Request2 {
}
