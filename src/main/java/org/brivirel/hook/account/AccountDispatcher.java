package org.brivirel.hook.account;

public class AccountDispatcher {
}
