package org.brivirel.features;

public class Media {
}
