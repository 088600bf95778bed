package com.vivo.hybrid.game.feature.manager;

import static org.junit.Assert.assertTrue;

import com.vivo.hybrid.game.runtime.hapjs.bridge.Callback;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The game's listeners on the login and realname dialogs, as game.authDialog takes them. */
@RunWith(RobolectricTestRunner.class)
public class GameOnAuthDialogHelperTest {
    private final int earlierAuthStatus = ReflectionHelpers.getField(GameOnAuthDialogHelper.getInstance(),
            "mAuthDialogStatus");

    @After
    public void tearDown() {
        ReflectionHelpers.setField(GameOnAuthDialogHelper.getInstance(), "mAuthDialogStatus", earlierAuthStatus);
    }

    /** A game that takes back its listener on the dialog's show is not told of the next show. */
    @Test
    public void offAuthDialogShowStopsTheListenerOfOnAuthDialogShow() throws Exception {
        final List<Response> told = new ArrayList<>();
        Request on = new Request();
        on.setAction(GameOnAuthDialogFeature.EVENT_ON_AUTH_DIALOG_SHOW);
        on.setCallback(new Callback(null, null, "onAuthDialogShow", null) {
            @Override
            public void callback(Response response) {
                told.add(response);
            }
        });
        Request off = new Request();
        off.setAction(GameOnAuthDialogFeature.EVENT_OFF_AUTH_DIALOG_SHOW);
        GameOnAuthDialogFeature feature = new GameOnAuthDialogFeature();
        feature.invokeInner(on);
        feature.invokeInner(off);

        GameOnAuthDialogHelper.getInstance().setAuthDialogStatus(GameOnAuthDialogHelper.ON_LOGIN_DIALOG_SHOW);

        assertTrue("told " + told, told.isEmpty());
    }
}
