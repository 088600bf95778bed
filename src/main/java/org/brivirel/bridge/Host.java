package org.brivirel.bridge;

public class Host {
}
