package org.brivirel.features.service.biometriverify;

public class BiometriVerify {
}
