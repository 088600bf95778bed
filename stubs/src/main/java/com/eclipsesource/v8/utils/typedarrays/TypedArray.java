// Stand-in for com.eclipsesource.v8.utils.typedarrays.TypedArray of J2V8: a typed view of an
// ArrayBuffer's bytes. The code only tests values against it; no view is made here.
package com.eclipsesource.v8.utils.typedarrays;

public abstract class TypedArray {
}
