package org.brivirel.features.ad.b;

public class a_2 {
}
