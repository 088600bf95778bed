package com.vivo.hybrid.log;

/** The same logger under the name the privacy screens use. */
public class LogUtils extends Logger {
}
