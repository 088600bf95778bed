package org.brivirel.webviewapp.bridge;

import android.util.Log;

import com.eclipsesource.v8.JavaVoidCallback;
import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;

import org.brivirel.bridge.HybridManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The script's console (vconsole): log, debug, info, warn and error write their arguments to the
 * log at that level, time/timeEnd measure a labelled span in milliseconds.
 */
public class JsBridgeConsole extends V8Object {
    private static final String TAG = "JsConsole";

    private final HybridManager hybridManager;
    private final Map<String, Long> timers = new HashMap<>();

    public final JavaVoidCallback log = printer(Log.INFO);
    public final JavaVoidCallback debug = printer(Log.DEBUG);
    public final JavaVoidCallback info = printer(Log.INFO);
    public final JavaVoidCallback warn = printer(Log.WARN);
    public final JavaVoidCallback error = printer(Log.ERROR);

    public final JavaVoidCallback time = new JavaVoidCallback() {
        @Override
        public void invoke(V8Object receiver, V8Array parameters) {
            timers.put(label(parameters), System.currentTimeMillis());
        }
    };

    public final JavaVoidCallback timeEnd = new JavaVoidCallback() {
        @Override
        public void invoke(V8Object receiver, V8Array parameters) {
            String label = label(parameters);
            Long start = timers.remove(label);
            if (start != null) {
                Log.i(TAG, label + ": " + (System.currentTimeMillis() - start) + "ms");
            }
        }
    };

    public JsBridgeConsole(V8 v8, HybridManager hybridManager) {
        super(v8);
        this.hybridManager = hybridManager;
    }

    private static JavaVoidCallback printer(final int level) {
        return new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < parameters.length(); i++) {
                    if (i > 0) {
                        text.append(' ');
                    }
                    Object value = parameters.get(i);
                    text.append(value);
                    if (value instanceof com.eclipsesource.v8.Releasable) {
                        ((com.eclipsesource.v8.Releasable) value).release();
                    }
                }
                Log.println(level, TAG, text.toString());
            }
        };
    }

    private static String label(V8Array parameters) {
        return parameters.length() > 0 ? String.valueOf(parameters.get(0)) : "default";
    }
}
