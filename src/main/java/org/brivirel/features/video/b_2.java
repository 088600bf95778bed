package org.brivirel.features.video;

public class b_2 {
}
