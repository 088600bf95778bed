package org.brivirel.features.ad.a;

public class b_2 {
}
