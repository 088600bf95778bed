package org.brivirel.features.location.baidulocation;

public class c_2 {
}
