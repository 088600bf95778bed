package org.brivirel.source;

public class AppSourceLoader {
}
