package org.brivirel.model;

public class MenubarItemData {
}
