package org.brivirel.features.ad.a;

public class a_2 {
}
