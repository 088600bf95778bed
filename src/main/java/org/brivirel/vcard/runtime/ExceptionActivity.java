/*
 * Shows an exception's stack trace on a screen with buttons to copy it or close the screen.
 * showError turns the exception into text and starts this activity through a custom action string,
 * passing the text in the "stackTrace" extra. onCreate reads that extra back and puts it in the
 * text view.
 */
package org.brivirel.vcard.runtime;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.brivirel.vcard.common.utils.ExceptionUtils;

public class ExceptionActivity extends AppCompatActivity {

    public static void showError(Context context, Exception exception) {
        Intent intent = new Intent();
        intent.setAction("org.brivirel.action.VIEW_ERROR");
        intent.putExtra("stackTrace",
                ExceptionUtils.getStackTrace(exception));
        // Because the intent is limited to this app's package, the stack trace goes only to an
        // activity of this app that handles the action.
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vcard_exception_activity);
        String stackTrace = getIntent().getStringExtra("stackTrace");
        TextView jsExceptionView = findViewById(R.id.vcard_jsExceptionView);
        jsExceptionView.setText(stackTrace);

        // One listener serves both buttons and picks its action from the id of the clicked view.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.vcard_btnCopy) {
                    ClipboardManager clipboardManager =
                            (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // The copied text is the same string shown in the view, taken from the intent
                    // extra in onCreate.
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("", stackTrace));
                    Toast.makeText(ExceptionActivity.this,
                            R.string.vcard_toast_error_detail_copied, Toast.LENGTH_SHORT)
                            .show();
                } else if (id == R.id.vcard_btnClose) {
                    ExceptionActivity.this.finish();
                }
            }
        };
        findViewById(R.id.vcard_btnCopy).setOnClickListener(clickListener);
        findViewById(R.id.vcard_btnClose).setOnClickListener(clickListener);
    }
}
