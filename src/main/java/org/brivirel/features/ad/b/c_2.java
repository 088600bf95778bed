package org.brivirel.features.ad.b;

public class c_2 {
}
