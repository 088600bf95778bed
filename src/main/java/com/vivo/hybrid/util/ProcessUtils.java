package com.vivo.hybrid.util;

/** The process name helpers of com.vivo.hybrid.common.util.ProcessUtils2 under this package's name. */
public class ProcessUtils extends com.vivo.hybrid.common.util.ProcessUtils2 {
}
