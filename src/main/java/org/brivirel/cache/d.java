package org.brivirel.cache;

public class d {
}
