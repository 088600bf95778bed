package org.brivirel.cache;

public class af {
}
