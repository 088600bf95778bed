package androidx.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.torviria.widget.listitem.VListHeading;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A settings screen's category row: a titled category shows its heading with the title, an empty
 * one hides the heading, and the row itself never takes clicks.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceCategoryTest {

    private static VListHeading bind(PreferenceCategory category) {
        Context context = category.getContext();
        LinearLayout row = new LinearLayout(context);
        VListHeading heading = new VListHeading(context);
        heading.setId(R.id.preference_heading);
        row.addView(heading);
        category.onBindViewHolder(PreferenceViewHolder.createInstanceForTests(row));
        return heading;
    }

    @Test
    public void titledCategoryShowsHeadingAndEmptyOneHidesIt() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceCategory titled = new PreferenceCategory(context);
        titled.setTitle("General");
        VListHeading heading = bind(titled);
        assertEquals(View.VISIBLE, heading.getVisibility());
        assertEquals("General", heading.getTitleView().getText().toString());
        assertFalse(titled.isEnabled());

        VListHeading empty = bind(new PreferenceCategory(context));
        assertEquals(View.GONE, empty.getVisibility());
    }
}
