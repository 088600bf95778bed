package com.vivo.hybrid.game.main.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.runtime.hapjs.cache.Cache;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private static final String GAME = "com.example.feedbackgame";

    /** In a fresh process the feedback page opens for a cached game, with its title bar and the game's name. */
    @Test
    public void feedbackPageOpensForACachedGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a fresh process: nothing has set Fresco up yet
        Fresco.shutDown();
        ReflectionHelpers.setStaticField(Fresco.class, "sIsInitialized", false);
        FeedbackActivity activity = open(app);

        assertEquals("Feedback game", ((TextView) activity.findViewById(R.id.feedback_app_name)).getText().toString());
        assertEquals(app.getString(R.string.title_bar_game_back_text),
                ((TextView) activity.findViewById(R.id.title_back)).getText().toString());
    }

    /** The page opens with Submit disabled (empty form), and valid content and contact enable it. */
    @Test
    public void submitStaysDisabledUntilTheFormIsValid() throws Exception {
        FeedbackActivity activity = open(RuntimeEnvironment.getApplication());
        Button submit = activity.findViewById(R.id.submit_feedback_btn);
        assertFalse(submit.isEnabled());

        ((EditText) activity.findViewById(R.id.feedback_content)).setText("The game stops at level 2");
        ((EditText) activity.findViewById(R.id.feedback_contact)).setText("13800138000");
        assertTrue(submit.isEnabled());
    }

    /** Opens the feedback page for the game in the cache as the process-wide storage sees it (its context is the first test's). */
    private static FeedbackActivity open(Application app) throws Exception {
        File dir = new File(Cache.getResourceRootDir(CacheStorage.getInstance(app).getContext()), GAME);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "manifest.json"))) {
            out.write(("{\"package\":\"" + GAME + "\",\"name\":\"Feedback game\",\"versionCode\":3,"
                    + "\"versionName\":\"1.3\",\"type\":\"game\"}").getBytes(StandardCharsets.UTF_8));
        }
        Intent intent = new Intent(app, FeedbackActivity.class)
                .putExtra("PARAM_PACKAGE_NAME", GAME)
                .putExtra("PARAM_RPK_ID", 7L);
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }
}
