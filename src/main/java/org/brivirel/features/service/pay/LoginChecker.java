package org.brivirel.features.service.pay;

public class LoginChecker {
}
