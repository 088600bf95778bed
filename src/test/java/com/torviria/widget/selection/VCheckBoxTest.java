package com.torviria.widget.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CheckBox;

import com.torviria.widget.dialog.VAlertDialogBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VCheckBoxTest {

    /** The dialog's check box is a VCheckBox whose "all" status checks it and tells the listener. */
    @Test
    public void dialogCheckBoxTakesMultiStatus() {
        Context context = RuntimeEnvironment.getApplication();
        CheckBox box = new VAlertDialogBuilder(context, 0).getVigourCheckBox();
        assertTrue(box instanceof VCheckBox);
        VCheckBox checkBox = (VCheckBox) box;
        List<Integer> statuses = new ArrayList<>();
        checkBox.setCheckMultiStatusChangeListener((view, status) -> statuses.add(status));
        assertTrue(checkBox.setCheckMultiStatus(10));
        assertTrue(checkBox.isChecked());
        assertEquals(10, checkBox.getCurrentCheckMultiStatus());
        assertEquals(List.of(10), statuses);
    }
}
