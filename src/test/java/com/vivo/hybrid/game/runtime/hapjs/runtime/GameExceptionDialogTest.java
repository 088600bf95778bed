package com.vivo.hybrid.game.runtime.hapjs.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;

import com.vivo.hybrid.Finger;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.platform.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-port")
public class GameExceptionDialogTest {

    private static final String GAME = "com.example.exceptiongame";

    @After
    public void tearDown() {
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mActivity", null);
        GameRuntime.getInstance().setExceptionDialogLastTime(0);
    }

    /**
     * The exception dialog of a game that offers to clear its data shows its checkbox, one of a game
     * with no game account none; its close and quit buttons show their words; a finger on close
     * only closes it, one on quit also leaves the game.
     */
    @Test
    public void closeOnlyClosesTheDialogAndQuitLeavesTheGame() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mActivity", game);
        PreferenceUtils.setGameAccount(game, GAME);

        GameExceptionDialog closed = new GameExceptionDialog(game, GAME, GameExceptionDialog.EXCEPTION_JS, "error", false);
        try {
            closed.show();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(closed.findViewById(R.id.exception_clear_data_checkbox).isShown());
            Button close = closed.findViewById(R.id.exception_exit_icon);
            assertEquals("Close", close.getText().toString());
            Finger.tap(close);
            assertFalse(closed.isShowing());
            assertFalse(game.isFinishing());
        } finally {
            closed.dismiss();
        }

        // a game with no game account is offered no clearing: the checkbox goes with its row
        GameExceptionDialog quit = new GameExceptionDialog(game, "com.example.othergame", GameExceptionDialog.EXCEPTION_JS, "error", false);
        try {
            quit.show();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(quit.findViewById(R.id.exception_clear_data_checkbox).isShown());
            Button quitButton = quit.findViewById(R.id.exception_cancel);
            assertEquals("Quit game", quitButton.getText().toString());
            Finger.tap(quitButton);
            assertFalse(quit.isShowing());
            assertTrue(game.isFinishing());
        } finally {
            quit.dismiss();
        }
    }
}
