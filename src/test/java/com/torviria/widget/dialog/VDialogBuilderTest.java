package com.torviria.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The dialog as the app builds it (Shortcut, ServerBlackListBlocker ...): the builder's parts show,
 * a button reaches its listener and closes the dialog, and a dialog made undismissible stays up
 * until dismissDialog().
 */
@RunWith(RobolectricTestRunner.class)
public class VDialogBuilderTest {

    @Test
    public void builtDialogShowsItsPartsAndAButtonClosesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> clicks = new ArrayList<>();
        p builder = new p(activity, -2)
                .setTitle("Add to home screen")
                .setVigourMessageFirst("Add a shortcut of the game?")
                .setVigourCheckBoxMessage("Don't ask again")
                .setPositiveButton("Add", (dialog, which) -> clicks.add(which))
                .setNegativeButton("Cancel", null);
        o dialog = builder.create();
        dialog.show();

        assertTrue(dialog.isShowing());
        assertEquals("Add to home screen", dialog.getTitleView().getText().toString());
        assertEquals(View.VISIBLE, dialog.getTopScrollView().getVisibility());
        assertEquals("Add a shortcut of the game?", builder.getFirstMessageTextView().getText().toString());
        assertTrue(builder.getVigourCheckBox().isShown());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, clicks.size());
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicks.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void undismissibleDialogStaysUntilDismissDialogAndBackGoesToItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialogBuilder builder = new AlertDialogBuilder(activity, -2);
        builder.setTitle("Fixing").setPositiveButton("OK", null);
        VDialog dialog = builder.create();
        dialog.show();
        dialog.setDialogDismissible(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());

        final int[] backs = new int[1];
        dialog.setOnDialogBackPressedListener(new VDialog.OnDialogBackPressedListener() {
            @Override
            public boolean onBackPressed() {
                backs[0]++;
                return true;
            }
        });
        dialog.onBackPressed();
        assertEquals(1, backs[0]);
        assertTrue(dialog.isShowing());

        dialog.dismissDialog();
        assertFalse(dialog.isShowing());
    }

    /** The game dialogs' way: a custom message, read back after show, and a listener run on show. */
    @Test
    public void customMessageShowsAndShowListenerRuns() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] shows = new int[1];
        AlertDialogBuilder builder = new AlertDialogBuilder(activity, -2);
        assertEquals(null, builder.getCustomMessageTextView());
        builder.setVigourMessageCustom("Quit the game?");
        builder.setOnDialogShowListener(dialog -> shows[0]++);
        builder.show();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, shows[0]);
        assertTrue(builder.getCustomMessageTextView().isShown());
        assertEquals("Quit the game?", builder.getCustomMessageTextView().getText().toString());
    }
}
