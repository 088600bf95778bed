package org.brivirel;

public class AbstractContentProvider {
}
