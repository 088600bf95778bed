/*
 * Reports a game's JavaScript stack text in the background: reportStack checks its inputs and
 * queues a task on ExecutorThread that reads the stack line by line, strips a leading bracketed
 * numeric index from each line, caps the collected text near 20480 characters and passes it to
 * sendToLogSystem. sendToLogSystem builds an ExceptionContext from the AppInfo, then either wraps
 * the text in a RuntimeException for LogSystemHelper or sends a bare "onAppException" request
 * through Hybrid, depending on the manufacturer check. Any exception raised while reading or
 * sending inside the task is swallowed.
 */
package com.vivo.hybrid.game.jsruntime.log;

import android.content.Context;
import android.os.Build;

import com.cocos.loopj.android.http.z;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.logsystem.ExceptionContext;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;
import com.vivo.logging.LogUtils;

import java.io.BufferedReader;
import java.io.StringReader;

public class JsStackReporter {
    static String normalizeLine(String line) {
        return stripBracketIndex(line);
    }

    /**
     * Does nothing when context or appInfo is null or when z.a(stack) is true; otherwise it
     * returns at once and all work happens on the queued task.
     */
    public static void reportStack(final Context context, final AppInfo appInfo, final String stack) {
        if (context != null && appInfo != null && !z.a(stack)) {
            ExecutorThread.execute(new Runnable() {
                public void run() {
                    LogUtils.logInfo("JsStackHandler", "handle stackMsg: " + stack);

                    try {
                        try (BufferedReader reader = new BufferedReader(new StringReader(stack))) {
                            String readLine;
                            StringBuilder sb = new StringBuilder(128);

                            // collect at most 20480 characters of the stack
                            while((readLine = reader.readLine()) != null) {
                                readLine = JsStackReporter.normalizeLine(readLine);
                                // Cuts the line so the builder reaches exactly 20480 before the
                                // newline; e.g. with 20400 characters collected and a
                                // 200-character line, only 80 are kept, the newline makes 20481
                                // and the loop stops, so the result can exceed the cap by one.
                                if (sb.length() + readLine.length() > 20480) {
                                    readLine = readLine.substring(0, 20480 - sb.length());
                                }

                                sb.append(readLine);
                                sb.append("\n");
                                if (sb.length() > 20480) {
                                    break;
                                }
                            }

                            JsStackReporter.sendToLogSystem(context.getApplicationContext(), appInfo, sb.toString());
                        }
                    } catch (Exception e) {
                    }

                }
            });
        }
    }

    private static void sendToLogSystem(Context context, AppInfo appInfo, String stack) {
        ExceptionContext exceptionContext = new ExceptionContext("game_only_main", appInfo.getPackage(), appInfo.getVersionName(), appInfo.getVersionCode(), false);
        if (isVivoDevice()) {
            // The stack travels as the exception message, so it becomes the first text of the
            // trace that LogSystemHelper formats from this exception.
            Exception exception = new RuntimeException(stack);
            LogSystemHelper.transferException(context, exception, exceptionContext);
        } else {
            // On this branch only the package name and current page are sent; the collected stack
            // text is not included.
            Request request = new Request("onAppException");
            request.addParam("packageName", exceptionContext.getPackageName());
            request.addParam("currentPage", exceptionContext.getCurrentPage());
            Hybrid.execute(context, request, null);
        }

    }

    /**
     * Removes a "[n]" prefix only when the text before "[" is blank, n parses as an int and
     * something follows "]"; e.g. "  [12]at foo" gives "at foo", while "x[1]y", "[a]y" and "[3]"
     * come back unchanged, and a line for which z.a is true becomes "empty.line".
     */
    private static String stripBracketIndex(String line) {
        if (z.a(line)) {
            return "empty.line";
        } else {
            int leftIndex = line.indexOf("[");
            int rightIndex = line.indexOf("]");
            if (leftIndex >= 0 && rightIndex >= 0 && leftIndex < rightIndex && rightIndex < line.length() - 1) {
                String lineNum = line.substring(leftIndex + 1, rightIndex);
                String header = line.substring(0, leftIndex);

                try {
                    // Parsed only as a check; a non-numeric index throws and leaves the line as it
                    // was.
                    Integer.parseInt(lineNum);
                    if (isBlank(header)) {
                        return line.substring(rightIndex + 1);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            return line;
        }
    }

    /**
     * True when z.a(string) is true or every character is whitespace, so a string of spaces and
     * tabs counts as blank.
     */
    public static boolean isBlank(String string) {
        if (z.a(string)) {
            return true;
        } else {
            for(int i = 0; i < string.length(); ++i) {
                if (!Character.isWhitespace(string.charAt(i))) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Selects the branch in sendToLogSystem from Build.MANUFACTURER, lowercased before matching;
     * false when z.a(manufacturer) is true.
     */
    public static boolean isVivoDevice() {
        String manufacturer = Build.MANUFACTURER;
        if (z.a(manufacturer)) {
            return false;
        } else {
            manufacturer = manufacturer.toLowerCase();
            return manufacturer.contains("") || manufacturer.startsWith("vivo");
        }
    }
}
