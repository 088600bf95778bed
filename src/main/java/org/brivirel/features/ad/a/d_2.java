package org.brivirel.features.ad.a;

public class d_2 {
}
