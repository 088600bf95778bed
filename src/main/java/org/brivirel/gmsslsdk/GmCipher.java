package org.brivirel.gmsslsdk;

public class GmCipher {
}
