/*
 * Single-line text view that squeezes up to four text items into its laid-out width. setTextList
 * stores the items and schedules a layout; onLayout then runs applyText whenever the items or the
 * width changed. applyText grows the items one character at a time, joined by ellipsis connectors,
 * and keeps the longest arrangement whose measured width still fits. If not even one character per
 * item fits, the first, shortest candidate is shown anyway.
 */
package com.vivo.hybrid.ad.feed.widget.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.vivo.hybrid.log.Logger;

import java.util.List;

public class AdMarkTextView extends AppCompatTextView {
    private static final String TAG = "AdMarkTextView";

    private String firstText, secondText, thirdText, fourthText;
    private String minStr;

    /**
     * Set by setTextList or a width change and cleared at the start of applyText, so the setText
     * call inside applyText does not start another fitting pass at the same width.
     */
    private boolean onChanged = false;

    private int lastWidth = 0;

    public AdMarkTextView(Context context) {
        super(context);
    }

    public AdMarkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdMarkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (lastWidth != (right - left)) {
            onChanged = true;
            lastWidth = right - left;
        }
        if (onChanged) {
            applyText();
        }
    }

    public void setTextList(List<String> list) {
        firstText = "";
        secondText = "";
        thirdText = "";
        fourthText = "";
        minStr = "";
        // Items past the fourth are ignored, and missing items stay empty; with three items, the
        // fourth part and its connector add nothing.
        if (list.size() > 0) {
            firstText = list.get(0);
        }
        if (list.size() > 1) {
            secondText = list.get(1);
        }
        if (list.size() > 2) {
            thirdText = list.get(2);
        }
        if (list.size() > 3) {
            fourthText = list.get(3);
        }
        onChanged = true;
        requestLayout();
    }

    private String[] readChar(String source) {
        // TextUtils.isEmpty also covers null, so a null item is treated like an empty one and
        // yields two empty strings.
        if (TextUtils.isEmpty(source) || source.length() <= 0) {
            return new String[]{"", ""};
        }
        String read = source.substring(0, 1);
        String last = source.substring(1, source.length());
        return new String[]{read, last};
    }

    private void applyText() {
        onChanged = false;
        // 充分利用空间，填充四项信息
        String fittedText;
        // Each connector shows an ellipsis while its item still has hidden characters, and drops
        // to a space (nothing for the last) once the item is fully shown. The change is one-way
        // because the remainders only shrink.
        String connect1 = "... ";
        String connect2 = "... ";
        String connect3 = "... ";
        String connect4 = "...";

        String part1, part2, part3, part4;
        String rest1 = firstText;
        String rest2 = secondText;
        String rest3 = thirdText;
        String rest4 = fourthText;

        StringBuilder ss1 = new StringBuilder();
        StringBuilder ss2 = new StringBuilder();
        StringBuilder ss3 = new StringBuilder();
        StringBuilder ss4 = new StringBuilder();

        fittedText = "";
        while (true) {
            Paint paint = getPaint();
            // First pass: take one character from every item, so each item appears at least as its
            // initial.
            if (fittedText.length() == 0) {
                ss1.append(readChar(rest1)[0]);
                rest1 = readChar(rest1)[1];
                ss2.append(readChar(rest2)[0]);
                rest2 = readChar(rest2)[1];
                ss3.append(readChar(rest3)[0]);
                rest3 = readChar(rest3)[1];
                ss4.append(readChar(rest4)[0]);
                rest4 = readChar(rest4)[1];
            } else {
                // Later passes grow items two and three together first, then item one, and start
                // on item four only once item one is used up. For Ab, 5M, v1, Dev the candidates
                // are A... 5... v... D..., then A... 5M v1 D..., then Ab 5M v1 De..., then Ab 5M
                // v1 Dev.
                if (!TextUtils.isEmpty(rest2) || !TextUtils.isEmpty(rest3)) {
                    ss2.append(readChar(rest2)[0]);
                    rest2 = readChar(rest2)[1];
                    ss3.append(readChar(rest3)[0]);
                    rest3 = readChar(rest3)[1];
                } else {
                    ss1.append(readChar(rest1)[0]);
                    rest1 = readChar(rest1)[1];
                    if (TextUtils.isEmpty(rest1)) {
                        ss4.append(readChar(rest4)[0]);
                        rest4 = readChar(rest4)[1];
                    }
                }
            }

            // 只剩下标点，这个标点就不加了
            if (TextUtils.isEmpty(rest1)) {
                connect1 = " ";
            }
            if (TextUtils.isEmpty(rest2)) {
                connect2 = " ";
            }
            if (TextUtils.isEmpty(rest3)) {
                connect3 = " ";
            }
            if (TextUtils.isEmpty(rest4)) {
                connect4 = "";
            }

            part1 = ss1.toString();
            part2 = ss2.toString();
            part3 = ss3.toString();
            part4 = ss4.toString();

            String candidate = part1 + connect1 + part2 + connect2 + part3 + connect3 + part4 + connect4;
            // minStr is reset only in setTextList, so it keeps the first candidate of the first
            // pass after new items arrive, even across later width changes.
            if (TextUtils.isEmpty(minStr)) {
                minStr = candidate;
            }
            Rect bounds = new Rect();
            // Width is measured with the view's current paint, so the fit follows the text size
            // set on this view.
            paint.getTextBounds(candidate, 0, candidate.length(), bounds);
            Logger.d(TAG, fittedText + " # " + lastWidth + " : " + bounds.width());
            // The first candidate that is too wide ends the loop and keeps the previous fit. Every
            // other pass consumes at least one character, so the loop also ends once all
            // remainders are empty.
            if (bounds.width() > lastWidth) {
                break;
            } else {
                // 宽度放得下时才采用本次拼接结果
                fittedText = candidate;
                if (TextUtils.isEmpty(rest1)
                        && TextUtils.isEmpty(rest2)
                        && TextUtils.isEmpty(rest3)
                        && TextUtils.isEmpty(rest4)) {
                    break;
                }
            }
        }
        // When even the first candidate was too wide, minStr is shown, and it may then be wider
        // than the line.
        setText(TextUtils.isEmpty(fittedText) ? minStr : fittedText);
    }
}
