/*
 * Base for fragment activities that marks the app as started by the user on every creation and
 * looks up the title bar view lazily.
 */
package org.dornetor.vivo.main.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.vivo.hybrid.common.util.AppPrefs;

import org.dornetor.vivo.R;
import org.dornetor.vivo.main.view.TitleBar;

public class BaseActivity extends FragmentActivity {
    protected TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPrefs.markStartedByUser(this);
    }

    /**
     * Caches the first successful lookup. Called before a content view containing R.id.title_bar
     * is set, it returns null, and that null is not cached, so a later call tries again.
     */
    protected TitleBar getTitleBar(){
        if(titleBar == null){
            titleBar = findViewById(R.id.title_bar);
        }
        return titleBar;
    }
}
