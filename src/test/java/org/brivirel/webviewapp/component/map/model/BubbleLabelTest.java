package org.brivirel.webviewapp.component.map.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.TextView;

import org.brivirel.runtime.Runtime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BubbleLabelTest {

    /** A map bubble: CSS colour read, padding grown by the arrow, text placed by gravity; no text gives no view. */
    @Test
    public void createViewStylesTheBubble() {
        Application app = RuntimeEnvironment.getApplication();
        Runtime.getInstance().onCreate(app);
        BubbleLabel label = new BubbleLabel();
        label.text = "Hello";
        label.textColor = "#ff0000";
        label.backgroundColor = "#00ff00";
        label.textSize = 30;
        label.padding = new Rect(1, 2, 3, 4);
        label.gravity = "left";

        TextView view = (TextView) label.createView(app);
        assertEquals(Color.RED, view.getCurrentTextColor());
        assertEquals(4 + (int) BubbleLabel.ArrowShape.arrowInset, view.getPaddingBottom());
        assertEquals(Gravity.START, view.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);

        label.text = "";
        assertNull(label.createView(app));
    }
}
