package com.vivo.seckeysdk.api.impl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The response of a key operation.
 */
public class SecurityKeyResult implements Parcelable {
  /**
   sdk operation status code.
   */
  public final int resultCode;

  /**
   * Output of sdk.
   */
  public final byte[] operateData;

  /**
   * Current key version.
   */
  public final int keyVersion;

  /**
   * Current device's unique id
   */
  public final String uniqueId;

  /**
   * Public Key Hash
   */
  public final byte[] publicKeyHash;

  /**
   * Need update key or not.
   */
  public final int needUpdateKey;

  /**
   * Constructor for results which don't have valid output.
   * 
   * @param resultCode
   *            The status code.
   */
  public SecurityKeyResult(int resultCode) {
    // keyVersion and needUpdateKey use -1 to mean no value, and the arrays and uniqueId are null.
    this.resultCode = resultCode;
    operateData = null;
    keyVersion = -1;
    uniqueId = null;
    publicKeyHash = null;
    needUpdateKey = -1;
  }

    /**
     * Constructor for results which carry output.
     *
     * @param resultCode  The status code.
     * @param operateData The output, in bytes.
     */
    public SecurityKeyResult(int resultCode, byte[] operateData, int keyVersion, String uniqueId, byte[] publicKeyHash, int needUpdateKey) {
        this.resultCode = resultCode;
        this.operateData = operateData;
        this.keyVersion = keyVersion;
        this.uniqueId = uniqueId;
        this.publicKeyHash = publicKeyHash;
        this.needUpdateKey = needUpdateKey;
    }

  /**
   * @param src
   *            Parcel object we read this object from.
   */
  protected SecurityKeyResult(Parcel src) {
      // The read order must match writeToParcel exactly. A null array written there is read back
      // as null.
      resultCode = src.readInt();
      operateData = src.createByteArray();
      keyVersion = src.readInt();
      uniqueId = src.readString();
      publicKeyHash = src.createByteArray();
      needUpdateKey = src.readInt();
  }

  /**
   * Parcelable.
   */
  public static final Parcelable.Creator<SecurityKeyResult> CREATOR = new Parcelable.Creator<SecurityKeyResult>() {

    @Override
    public SecurityKeyResult createFromParcel(Parcel source) {
      return new SecurityKeyResult(source);
    }

    @Override
    public SecurityKeyResult[] newArray(int size) {
      return new SecurityKeyResult[size];
    }
  };

  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are set.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int arg1) {
        // A null Parcel writes nothing instead of throwing.
        if (dest != null) {
            dest.writeInt(resultCode);
            dest.writeByteArray(operateData);
            dest.writeInt(keyVersion);
            dest.writeString(uniqueId);
            dest.writeByteArray(publicKeyHash);
            dest.writeInt(needUpdateKey);
        }
  }

  public String getUniqueId() {
    return uniqueId;
  }
}
