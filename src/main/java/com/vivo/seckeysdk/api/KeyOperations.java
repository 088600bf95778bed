/*
 * Declares a keyed crypto service: an init step taking a Context and a string, then operations
 * that take int arguments and optional byte data and report outcomes as a SecurityKeyResult rather
 * than by exceptions, plus two string lookups.
 */
package com.vivo.seckeysdk.api;

import android.content.Context;

import com.vivo.seckeysdk.api.impl.SecurityKeyResult;

public abstract interface KeyOperations
{
  /**
   * SecurityKeyProxy returns false for a null Context and needs the string only when the package
   * is named android.
   */
  public abstract boolean init(Context paramContext, String paramString);
  
  public abstract SecurityKeyResult encrypt(int paramInt, byte[] paramArrayOfByte);
  
  public abstract SecurityKeyResult decrypt(int paramInt1, int paramInt2, byte[] paramArrayOfByte);
  
  public abstract SecurityKeyResult sign(int paramInt, byte[] paramArrayOfByte);
  
  public abstract SecurityKeyResult verify(int paramInt1, int paramInt2, byte[] paramArrayOfByte);
  
  public abstract SecurityKeyResult update(int paramInt1, int paramInt2, byte[] paramArrayOfByte);
  
  public abstract SecurityKeyResult exportKey(int paramInt1, int paramInt2);
  
  public abstract SecurityKeyResult fetchUniqueId(int paramInt);
  
  public abstract SecurityKeyResult rsaEncrypt(int paramInt, byte[] paramArrayOfByte);
  
  public abstract SecurityKeyResult rsaDecrypt(int paramInt1, int paramInt2, byte[] paramArrayOfByte);
  
  public abstract String getDeviceUniqueId();
  
  public abstract String getPublicKeyHash();
}
