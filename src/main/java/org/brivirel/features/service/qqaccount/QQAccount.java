package org.brivirel.features.service.qqaccount;

public class QQAccount {
}
