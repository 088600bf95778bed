/*
 * Forwards click events to a static StatisticsListener on a background executor and skips all work
 * when no listener is set.
 */
package org.dornetor.statistics;

import android.view.View;
import android.widget.TextView;

import org.brivirel.card.api.StatisticsListener;
import org.brivirel.common.executors.BackgroundExecutor;
import org.dornetor.common.executors.Executor;

public class StatisticsReporter {
    private static volatile StatisticsListener listener;
    private static Executor executor = BackgroundExecutor.getExecutor();

    public static boolean hasListener() {
        return listener != null;
    }

    public static void reportClick(final String eventId,
                                   final String label, final View view) {
        if (view == null || listener == null) {
            return;
        }

        // The text is read on the calling thread before the hand-off, so the background task never
        // touches the View.
        final CharSequence viewText = getViewText(view);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The volatile field is read once into a local because it can turn null between
                // the earlier check and this run.
                StatisticsListener l = listener;
                if (l != null) {
                    l.onClickEvent(eventId, label,
                            viewText == null ? "" : viewText.toString());
                }
            }
        });
    }

    private static CharSequence getViewText(View v) {
        if (v == null) {
            return "";
        }

        // A TextView reports its text and any other view its content description, which may be
        // null and then arrives as an empty string.
        CharSequence contentDescription = v.getContentDescription();
        if (v instanceof TextView) {
            return ((TextView) v).getText();
        } else {
            return contentDescription;
        }
    }
}
