package org.brivirel.features.adapter;

public class AlarmItem {
}
