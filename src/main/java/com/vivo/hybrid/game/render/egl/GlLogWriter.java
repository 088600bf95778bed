/*
 * Turns a character stream into error-log lines. Characters are collected until a newline, and
 * then each completed line is logged under the GLSurfaceView tag. flush and close log any
 * unterminated rest, and empty lines are never logged.
 */
package com.vivo.hybrid.game.render.egl;

import com.vivo.logging.LogUtils;

import java.io.Writer;

public class GlLogWriter extends Writer {
    private StringBuilder buffer = new StringBuilder();

    @Override
    public void close() {
        flushLine();
    }

    @Override
    public void flush() {
        flushLine();
    }

    @Override
    public void write(char[] cbuf, int off, int len) {
        for (int i = 0; i < len; i++) {
            char c = cbuf[off + i];
            if (c == '\n') {
                flushLine();
            } else {
                buffer.append(c);
            }
        }
    }

    private void flushLine() {
        if (buffer.length() > 0) {
            LogUtils.logError("GLSurfaceView", buffer.toString());
            buffer.delete(0, buffer.length());
        }
    }
}
