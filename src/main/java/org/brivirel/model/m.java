package org.brivirel.model;

public class m {
}
