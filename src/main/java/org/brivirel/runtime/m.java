package org.brivirel.runtime;

public class m {
}
