package org.brivirel.netloader;

public class NetLoaderProvider {
}
