package com.evmerel.a.c.c;

import com.evmerel.a.b.a_2;

/** Download status callback of the app store download service. */
public interface b_2 {
    /** The count of downloads of a package changed. */
    void a(String packageName, int count);

    void a(String packageName, int status, String msg);

    /** A package's download status or progress changed. */
    void a(int flag, a_2 progress);
}
