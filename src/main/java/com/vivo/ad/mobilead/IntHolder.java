/*
 * Immutable wrapper around one int, compared by value and hashed as that value, so equal holders
 * hash alike. EMPTY is a shared instance holding zero.
 */
package com.vivo.ad.mobilead;

public final class IntHolder {

  public static final IntHolder EMPTY = new IntHolder(0x0);

  public final int value;

  public IntHolder(int value) {
    this.value = value;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (o == null || IntHolder.class != o.getClass()) {
      return false;
    }

    IntHolder other = (IntHolder) o;
    return this.value == other.value;
  }

  @Override
  public int hashCode() {
    return value;
  }
}
