package com.vivo.hybrid.game.main.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.hybrid.Finger;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.view.os.GameOsButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The box exit float dialogs (both styles, skinned and not) and their close mark. */
@RunWith(RobolectricTestRunner.class)
public class BoxExitFloatCloseTest {

    @After
    public void tearDown() {
        GameRuntime.getInstance().setLand(false);
    }

    /**
     * At 360x800 and 800x360, each box exit float layout shows its close mark and its cancel's word,
     * and a finger on the mark closes the dialog.
     */
    @Test
    public void closeMarkShowsAndATapCloses() {
        for (String screen : new String[] {"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(screen);
            GameRuntime.getInstance().setLand(screen.endsWith("land"));
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            Dialog[] dialogs = {
                new BoxExitFloatDialog(game, "portrait", "com.example.boxgame", false, null),
                new GameBoxExitFloatDialog(game, false, "com.example.boxgame", false, null),
                new GameBoxExitFloatDialog(game, true, "com.example.boxgame", false, null)};
            for (Dialog dialog : dialogs) {
                try {
                    dialog.show();
                    shadowOf(Looper.getMainLooper()).idle();
                    View close = dialog.findViewById(R.id.box_float_close);
                    assertNotNull(screen + " " + dialog, close instanceof ImageView
                            ? ((ImageView) close).getDrawable() : close.getBackground());
                    View cancel = dialog.findViewById(R.id.box_float_cancel);
                    TextView word = cancel instanceof GameOsButton ? ((GameOsButton) cancel).getButtonTextView()
                            : (TextView) cancel;
                    assertTrue(screen + " " + dialog, word.isShown() && word.getText().length() > 0);
                    Finger.tap(close);
                    assertFalse(screen + " " + dialog, dialog.isShowing());
                } finally {
                    dialog.dismiss();
                }
            }
        }
    }
}
