/*
 * Extends KeyApiBase with key status and version queries by int, a string authorization that may
 * throw SecurityKeyException, and a support check.
 */
package com.vivo.seckeysdk.api;

import com.vivo.seckeysdk.utils.KeyApiBase;
import com.vivo.seckeysdk.utils.SecurityKeyException;

public abstract interface SecurityKeyApi
  extends KeyApiBase
{
  public abstract int checkKeyStatus(int paramInt);
  
  public abstract int getKeyVersion(int paramInt);
  
  public abstract boolean authorize(String paramString)
    throws SecurityKeyException;
  
  public abstract boolean isSupported();
}
