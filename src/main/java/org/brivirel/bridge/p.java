package org.brivirel.bridge;

public class p {
}
