package org.brivirel.webviewfeature.webgeolocation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import org.brivirel.webviewfeature.R;

/**
 * The map apps openLocation can route with, as a list to pick from; with none installed it offers
 * to get a map app instead (index 0). The listener hears the index picked.
 */
public class MapAppChooser extends DialogFragment {

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private static final String KEY_NAMES = "mapNames";
    private static final String TAG = "MapAppChooser";

    private OnItemSelectedListener listener;

    public static MapAppChooser newInstance(String[] mapNames) {
        MapAppChooser chooser = new MapAppChooser();
        Bundle arguments = new Bundle();
        arguments.putStringArray(KEY_NAMES, mapNames);
        chooser.setArguments(arguments);
        return chooser;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void show(FragmentManager manager) {
        show(manager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] names = getArguments() == null ? null : getArguments().getStringArray(KEY_NAMES);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setNegativeButton(android.R.string.cancel, null);
        DialogInterface.OnClickListener onPick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onItemSelected(which < 0 ? 0 : which);
                }
            }
        };
        if (names == null || names.length == 0) {
            builder.setMessage(R.string.no_map).setPositiveButton(R.string.webapp_get_map, onPick);
        } else {
            builder.setItems(names, onPick);
        }
        return builder.create();
    }
}
