package org.brivirel.common.net;

public class r {
}
