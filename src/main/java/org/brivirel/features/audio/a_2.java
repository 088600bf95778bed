package org.brivirel.features.audio;

public class a_2 {
}
