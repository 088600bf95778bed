package com.vivo.hybrid.game.runtime.fastchange.casual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.hybrid.Finger;
import com.vivo.hybrid.game.runtime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The casual game's side panel, as the game screen shows it over the game, at 360x800 and 800x360. */
@RunWith(RobolectricTestRunner.class)
public class CasualWindowHelperTest {

    /** The shrunk panel hides its back row, the row's word with it; a finger on the panel opens it with its back row. */
    @Test
    public void theShrunkPanelHidesItsBackRowAndATapOpensIt() {
        for (String size : new String[]{"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(size);
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            new CasualWindowHelper().show(game, null);
            ViewGroup back = game.findViewById(R.id.ll_casual_back);
            TextView word = (TextView) back.getChildAt(0);
            assertEquals(size, game.getString(R.string.dornetor_plugin_back), word.getText().toString());
            assertFalse(size, word.isShown());

            Finger.tap((View) back.getParent());
            assertTrue(size, back.getVisibility() == View.VISIBLE && word.isShown());
        }
    }
}
