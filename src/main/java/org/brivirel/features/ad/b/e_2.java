package org.brivirel.features.ad.b;

public class e_2 {
}
