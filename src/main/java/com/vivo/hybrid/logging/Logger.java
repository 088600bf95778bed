package com.vivo.hybrid.logging;

/** The same logger under this package's name: every call goes to com.vivo.hybrid.log.Logger. */
public class Logger extends com.vivo.hybrid.log.Logger {
}
