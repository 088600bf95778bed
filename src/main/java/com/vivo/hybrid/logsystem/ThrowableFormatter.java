package com.vivo.hybrid.logsystem;

import java.io.PrintWriter;
import java.io.StringWriter;

/** The full stack trace of a throwable, causes included, as printStackTrace writes it. */
class ThrowableFormatter {
    static String format(Throwable throwable) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }
}
