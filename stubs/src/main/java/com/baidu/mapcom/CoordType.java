// Stand-in for com.baidu.mapcom.CoordType of the Baidu map SDK (vendor build, package com.baidu.mapcom), which no
// registry serves: coordinate types.
package com.baidu.mapcom;

public enum CoordType {
    BD09LL,
    GCJ02
}
