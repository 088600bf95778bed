package org.brivirel.common.utils;

/** The same process helpers as com.vivo.hybrid.common.util.ProcessUtils2, under the name these callers use. */
public class ProcessUtils2 extends com.vivo.hybrid.common.util.ProcessUtils2 {
}
