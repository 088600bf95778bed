package org.brivirel.features;

public class Prompt {
}
