package com.torviria.widget.spinner;

import android.view.View;

/**
 * 监听Spinner的item 选中
 */

public interface OnItemSelectedListener {

    /**
     * Callback method to be invoked when an item in this view has been
     * selected.
     *
     * @param parent The VSpinner view where the selection happened
     * @param view The view within the VSpinner that was clicked
     * @param position The position of the view in the adapter
     * @param id The row id of the item that is selected
     */
    void onItemSelected(VSpinner parent, View view, int position, long id);

}
