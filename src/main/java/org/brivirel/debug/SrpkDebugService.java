package org.brivirel.debug;

public class SrpkDebugService {
}
