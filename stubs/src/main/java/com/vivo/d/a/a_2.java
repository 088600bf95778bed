// Stand-in for com.vivo.d.a.a_2 (the obfuscated log of a vendor SDK: a debug, b info, c warn, d verbose, e error, f warn), which no registry serves: hands on to
// android.util.Log through com.vivo.c.a.a_2, which holds the same helpers.
package com.vivo.d.a;

public class a_2 extends com.vivo.c.a.a_2 {
}
