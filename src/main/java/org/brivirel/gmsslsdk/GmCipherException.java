package org.brivirel.gmsslsdk;

public class GmCipherException {
}
