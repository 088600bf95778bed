package org.brivirel.common.resident;

public class a_2 {
}
