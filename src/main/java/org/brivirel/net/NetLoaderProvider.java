package org.brivirel.net;

public class NetLoaderProvider {
}
