package com.vivo.hybrid.addcard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.brivirel.features.vivo.adapter.R;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The card previews of the add-card dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class CardPreviewImageAdapterTest {

    /** A card at the place a spacer held before setCards shows its preview. */
    @Test
    public void aCardWhereASpacerWasShowsItsPreview() throws Exception {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        org.brivirel.common.utils.FrescoInitializer.initialize(app);
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app, LinearLayoutManager.HORIZONTAL, false));
        CardPreviewImageAdapter adapter = new CardPreviewImageAdapter(app, List.of(new JSONObject(), new JSONObject()));
        list.setAdapter(adapter);
        app.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        adapter.setCards(List.of(new JSONObject(), new JSONObject("{\"cardSize\":1,\"previewImage\":\"https://cards.example/today.png\"}"),
                new JSONObject()));
        shadowOf(Looper.getMainLooper()).idle();

        View card = list.getLayoutManager().findViewByPosition(1).findViewById(R.id.preview_image_22);
        assertTrue(card.isShown() && card.getWidth() > 0);
    }
}
