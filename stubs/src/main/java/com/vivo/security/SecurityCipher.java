// Stand-in for com.vivo.security.SecurityCipher of the vendor security SDK, which encrypts with a
// key kept in its native library; no registry serves it. The key is not here, so nothing can be
// encrypted: encodeString answers null.
package com.vivo.security;

import android.content.Context;

public class SecurityCipher {

    public SecurityCipher(Context context) {
    }

    public String encodeString(String plain) {
        return null;
    }
}
