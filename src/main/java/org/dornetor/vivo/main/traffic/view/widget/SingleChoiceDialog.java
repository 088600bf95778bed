/*
 * Wraps a platform AlertDialog that lists strings as single-choice items with one preselected,
 * placed at the bottom of the screen at full width. The dialog is built once in the constructor,
 * so setTitle and show both act on that same instance.
 */
package org.dornetor.vivo.main.traffic.view.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;

/**
 * 单选弹框
 */
public class SingleChoiceDialog {
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;
    private CharSequence[] items;
    private int checkedItem;
    private DialogInterface.OnClickListener listener;

    public SingleChoiceDialog(Context context, ArrayList<String> itemStrings, int checkedItem,
                              DialogInterface.OnClickListener listener){
        // The list is copied into an array of the same size, so later changes to itemStrings don't
        // reach the dialog.
        this.items=new CharSequence[itemStrings.size()];
        itemStrings.toArray(this.items);
        this.checkedItem = checkedItem;
        this.listener=listener;
        buildDialog(context);

    }

    public void buildDialog(final Context context) {
        // dialog theme resource id
        dialogBuilder = new AlertDialog.Builder(context, 51314792);
        dialogBuilder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (listener != null){
                    listener.onClick(dialogInterface,i);
                }
                if (dialogInterface != null){
                    dialogInterface.dismiss();
                }
            }
        });
        dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (lp != null){
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
    }
    public void setTitle(int id){
        dialog.setTitle(id);
    }
    public void show(){
        dialog.show();
    }

}
