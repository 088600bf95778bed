package com.vivo.hybrid.addcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.hybrid.Finger;
import com.vivo.hybrid.LocalServer;
import com.vivo.hybrid.main.storage.AppDatabaseHelper;
import com.vivo.hybrid.main.storage.AtomicCardStore;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.brivirel.features.vivo.adapter.R;
import org.brivirel.model.BaseAppInfo;
import org.brivirel.runtime.ProviderManager;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The menu's "add service card" opens the add-card dialog as wide as a dialog, with the app's
 * cards from the card server; collect keeps the shown card among the favorites and close leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class AddCardDialogTest {

    @Test
    public void theMenusAddServiceCardShowsTheAppsCardsToCollect() throws Exception {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = new File(app.getCacheDir(), "card-engine");
        new File(dir, "service-card").mkdirs();
        Files.write(new File(dir, "service-card/download").toPath(), ("{\"code\":0,\"data\":{\"list\":[{\"status\":1,"
                + "\"cardSize\":1,\"cardKey\":\"com.example.weather@today\",\"rpkCardPath\":\"/today\"}]}}").getBytes("UTF-8"));
        Process server = LocalServer.https(dir);
        // the app's runtime has its image loader ready
        org.brivirel.common.utils.FrescoInitializer.initialize(app);
        ReflectionHelpers.setStaticField(AppDatabaseHelper.class, "sInstance", null);
        try {
            for (String qualifiers : new String[] {"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
                RuntimeEnvironment.setQualifiers(qualifiers);
                Activity game = Robolectric.buildActivity(Activity.class).setup().get();
                org.brivirel.k.HostSysOpProvider menu = (org.brivirel.k.HostSysOpProvider) ProviderManager.getDefault().getProvider("sysop");
                menu.handleMenubarItemClick(game, 0, game.getString(R.string.menu_dialog_add_service_card), null,
                        BaseAppInfo.fromManifest(new JSONObject("{\"package\":\"com.example.weather\"}")), null, new HashMap<>(), null);
                Dialog dialog = ShadowDialog.getLatestDialog();
                RecyclerView cards = dialog.findViewById(R.id.preview_image_list);
                for (int i = 0; i < 200 && cards.getAdapter().getItemCount() == 0; i++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                shadowOf(Looper.getMainLooper()).idle();
                int width = dialog.getWindow().getDecorView().getWidth();
                int screen = game.getResources().getDisplayMetrics().widthPixels;
                assertTrue(qualifiers + ": " + width, width >= 300 && width <= screen);
                // the card between the list's two end spacers is shown in the dialog
                View card = cards.getLayoutManager().findViewByPosition(1).findViewById(R.id.preview_image_22);
                assertTrue(qualifiers, card.isShown() && card.getWidth() > 0 && card.getHeight() > 0);

                TextView collect = dialog.findViewById(R.id.collect_text);
                boolean favorite = AtomicCardStore.isFavoriteCard(game, "com.example.weather", "/today", 1);
                assertEquals(game.getString(favorite ? R.string.add_card_has_favorite : R.string.add_card_favorite),
                        collect.getText().toString());
                Finger.tap(dialog.findViewById(R.id.collect));
                assertEquals(qualifiers, !favorite, AtomicCardStore.isFavoriteCard(game, "com.example.weather", "/today", 1));

                TextView close = dialog.findViewById(R.id.close);
                assertEquals(game.getString(R.string.close), close.getText().toString());
                Finger.tap(close);
                assertFalse(dialog.isShowing());
                game.finish();
            }
        } finally {
            server.destroy();
            ReflectionHelpers.setStaticField(AppDatabaseHelper.class, "sInstance", null);
        }
    }
}
