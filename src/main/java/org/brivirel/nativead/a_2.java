package org.brivirel.nativead;

public class a_2 {
}
