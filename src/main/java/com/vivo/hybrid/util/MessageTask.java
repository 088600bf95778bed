package com.vivo.hybrid.util;

/** The process name helpers of com.vivo.hybrid.common.util.ProcessUtils2 under the name the log and faq code use. */
public class MessageTask extends com.vivo.hybrid.common.util.ProcessUtils2 {
}
