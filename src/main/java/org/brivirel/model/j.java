package org.brivirel.model;

public class j {
}
