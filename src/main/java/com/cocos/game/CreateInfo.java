package com.cocos.game;

/**
 * A plain mutable result holder whose defaults are false, 0 and empty strings.
 */
public class CreateInfo {
    public boolean success = false;
    public int id = 0;
    public String className = "";
    public String funcList = "";
}
