package androidx.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.torviria.widget.dialog.VAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A preference's choice dialog (style 1): the default item starts checked, or the first one when
 * none is given, and a tap hands the chosen index to the preference.
 */
@RunWith(RobolectricTestRunner.class)
public class VCustomDialogTest {

    @Test
    public void singleChoiceDialogChecksDefaultAndReportsChoice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> chosen = new ArrayList<>();
        DialogParams params = new DialogParams();
        params.setStyle(1);
        params.setDialogTitle("Font size");
        params.setSingleChoiceItems(new CharSequence[]{"Small", "Medium", "Large"});
        params.setDefaultSingleChoiceIndex(-1);
        params.setOnClickListener((dialog, which) -> chosen.add(which));

        Dialog dialog = CustomDialog.createDialog(activity, params).getView();
        dialog.show();
        ListView list = ((VAlertDialog) dialog).getListView();
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(list.isItemChecked(0));

        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals(1, chosen.size());
        assertEquals(2, (int) chosen.get(0));
    }
}
