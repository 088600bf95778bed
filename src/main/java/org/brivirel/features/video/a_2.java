package org.brivirel.features.video;

public class a_2 {
}
