package org.brivirel.features.service.qqaccount.adapter;

public class AssistActivitys {
}
