package org.brivirel.features.ad.b;

public class f_2 {
}
