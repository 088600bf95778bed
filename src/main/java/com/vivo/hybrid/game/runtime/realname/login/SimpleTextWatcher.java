package com.vivo.hybrid.game.runtime.realname.login;

import android.text.TextWatcher;

/** A TextWatcher for fields that only care about the text after it changed. */
public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Only afterTextChanged matters to the login fields.
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only afterTextChanged matters to the login fields.
    }
}
