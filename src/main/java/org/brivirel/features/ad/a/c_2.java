package org.brivirel.features.ad.a;

public class c_2 {
}
