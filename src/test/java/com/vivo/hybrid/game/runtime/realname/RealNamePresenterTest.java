package com.vivo.hybrid.game.runtime.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.vivo.hybrid.Finger;
import com.vivo.hybrid.OnScreen;
import com.vivo.hybrid.game.dialog.RealnameBindDialog;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.realname.widgets.WordEditLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RealNamePresenterTest {

    private final Object earlierApp = ReflectionHelpers.getField(GameRuntime.getInstance(), "mAppInfo");
    private final Object earlierSource = ReflectionHelpers.getField(GameRuntime.getInstance(), "mStartSource");
    private final Object earlierInfo = ReflectionHelpers.getField(RealNameManager.getInstance(), "mRealNameInfo");

    @After
    public void tearDown() {
        GameRuntime.getInstance().setLand(false);
        GameRuntime.getInstance().setRealnameShow(false);
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mActivity", null);
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mAppInfo", earlierApp);
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mStartSource", earlierSource);
        ReflectionHelpers.setField(RealNameManager.getInstance(), "mRealNameInfo", earlierInfo);
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp-port")
    public void theLoadingRowsShowTheirProgressInPortrait() {
        showTheLoadingRows(false);
    }

    @Test
    @Config(qualifiers = "w800dp-h360dp-land")
    public void theLoadingRowsShowTheirProgressInLandscape() {
        showTheLoadingRows(true);
    }

    /**
     * The register dialog's and the name check dialog's loading rows are hidden until a request
     * runs; then each shows its progress, and hides it again when the request ends. A finger on the
     * name check's confirm starts it.
     */
    private void showTheLoadingRows(boolean land) {
        RealNamePresenter presenter = startGame(land);

        presenter.showWeakRegisterDialog(null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog register = ShadowDialog.getLatestDialog();
        try {
            View loading = register.findViewById(R.id.ll_loading_progress);
            assertFalse(loading.isShown());
            presenter.showRegisterLoading(true);
            assertProgressShown(loading);
            presenter.showRegisterLoading(false);
            assertFalse(loading.isShown());
        } finally {
            presenter.dismissRealnameRegisterDialog();
        }

        ReflectionHelpers.setField(RealNameManager.getInstance(), "mRealNameInfo", new RealNameInfo());
        assertTrue(presenter.showRealNameBindVerifyDialog());
        shadowOf(Looper.getMainLooper()).idle();
        Dialog bind = ShadowDialog.getLatestDialog();
        try {
            View loading = bind.findViewById(R.id.ll_loading_progress);
            assertFalse(loading.isShown());
            EditText name = (EditText) ((ViewGroup) bind.findViewById(R.id.ll_word_container)).getChildAt(0);
            name.setText("Zhang San");
            RealnameBindDialog dialog = ReflectionHelpers.getField(presenter, "mRealnameBindVerifyDialog");
            Finger.tap(dialog.confirmButton);
            assertProgressShown(loading);
            presenter.modifyBindVerifyViewState(false, true);
            assertFalse(loading.isShown());
        } finally {
            presenter.dismissBindVerifyDialog();
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp-port")
    public void theNameCheckShowsOnlyItsOwnButtonsInPortrait() {
        checkTwoNames(false);
    }

    @Test
    @Config(qualifiers = "w800dp-h360dp-land")
    public void theNameCheckShowsOnlyItsOwnButtonsInLandscape() {
        checkTwoNames(true);
    }

    /**
     * The name check of a two- or three-character name shows the surname and one box a letter for
     * the given name, with the dialog's own confirm and cancel only; a finger on a box takes a
     * typed letter that shows whole in it, and a finger on that confirm sends the whole name.
     */
    private void checkTwoNames(boolean land) {
        RealNamePresenter presenter = startGame(land);
        RealNameInfo info = new RealNameInfo();
        String surname = land ? "W" : "Z"; // another name at each size
        String given = land ? "SA" : "S";
        info.setVerifyMaskedRealName(surname + (land ? "**" : "*"));
        info.setRealNameNum(1 + given.length());
        ReflectionHelpers.setField(RealNameManager.getInstance(), "mRealNameInfo", info);
        assertTrue(presenter.showRealNameBindVerifyDialog());
        shadowOf(Looper.getMainLooper()).idle();
        Dialog bind = ShadowDialog.getLatestDialog();
        try {
            assertFalse(bind.findViewById(R.id.btn_realname_verify_confirm).isShown());
            assertFalse(bind.findViewById(R.id.btn_realname_verify_cancel).isShown());
            ViewGroup names = bind.findViewById(R.id.ll_word_container);
            assertEquals(1 + given.length(), names.getChildCount());
            OnScreen.assertWhole("surname", OnScreen.shownText(names.getChildAt(0), surname));
            RealnameBindDialog dialog = ReflectionHelpers.getField(presenter, "mRealnameBindVerifyDialog");
            for (int i = 0; i < given.length(); i++) {
                EditText box = ((WordEditLayout) names.getChildAt(1 + i)).getEditText();
                Finger.tap(box);
                assertTrue(box.isFocused());
                box.onCreateInputConnection(new EditorInfo()).commitText(given.substring(i, i + 1), 1);
                shadowOf(Looper.getMainLooper()).idle();
                OnScreen.assertWhole("box " + i, box);
                assertTrue("box " + i + " shows no whole letter", box.getWidth() - box.getTotalPaddingLeft() - box.getTotalPaddingRight()
                        >= box.getPaint().measureText(box.getText().toString()));
            }
            OnScreen.assertWhole("cancel", dialog.getDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
            Finger.tap(dialog.confirmButton);
            assertProgressShown(bind.findViewById(R.id.ll_loading_progress));
            assertEquals(surname + given, dialog.getInputText());
        } finally {
            presenter.dismissBindVerifyDialog();
        }
    }

    private RealNamePresenter startGame(boolean land) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mActivity", game);
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mAppInfo",
                AppInfo.fromString(game, "{\"package\":\"com.example.realnamegame\",\"name\":\"Real name game\"}"));
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mStartSource", new Source());
        GameRuntime.getInstance().setLand(land);
        return new RealNamePresenter();
    }

    private static void assertProgressShown(View loading) {
        shadowOf(Looper.getMainLooper()).idle();
        View progress = ((ViewGroup) loading).getChildAt(0);
        assertTrue(progress instanceof ProgressBar);
        assertTrue(progress.isShown() && progress.getHeight() > 0);
    }
}
