package org.brivirel.features.ad.b;

public class d_2 {
}
