/*
 * Runs key operations by reflectively calling one nine-argument operate method on a system object
 * chosen by API level: the KeyStore binder at API 27 and below, otherwise an instance created by
 * class name. Callers run init first so the package name and Context are set. Most operations then
 * fetch the app's Base64 signing public key, check their byte input and pass positional arguments
 * through invokeKeystore, whose reply is copied into a SecurityKeyResult; bad input or an unknown
 * reply becomes a result code, not an exception.
 */
package com.vivo.seckeysdk.api.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.vivo.seckeysdk.api.KeyOperations;
import com.vivo.seckeysdk.utils.ByteUtils;
import com.vivo.seckeysdk.utils.LogUtils;
import com.vivo.seckeysdk.utils.ReflectUtils;
import com.vivo.services.cipher.utils.VivoSecurityKeyResult;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

public class SecurityKeyProxy
  implements KeyOperations
{
  private Context context = null;
  /**
   * Sent with each invokeKeystore call; init sets it, adding a suffix for the android package.
   */
  private String packageName = null;
  /**
   * At API 27 and below this KeyStore instance serves only getDeviceUniqueId, while operations go
   * through keystoreBinder.
   */
  private Object keystoreService = null;
  private String serviceName = "";
  /**
   * Memo for getPublicKeyHash; empty means not computed yet or computation failed.
   */
  private String cachedHash = "";
  private Object keystoreBinder = null;
  
  /**
   * The ids are explicit and skip 3, so getId, not ordinal, gives the value sent: VK sends 4
   * although its ordinal is 3.
   */
  public static enum KeyType
  {
    NONE(0),
    EK(1),
    SK(2),
    VK(4),
    END(5);
    
    private int id;
    
    private KeyType(int id)
    {
      this.id = id;
    }
    
    int getId()
    {
      return this.id;
    }
  }
  
  /**
   * Sent by ordinal, so AES is 1 and RSA is 2; reordering constants changes what the service
   * receives.
   */
  public static enum Algorithm
  {
    NONE,  AES,  RSA,  END;
    
    private Algorithm() {}
  }
  
  /**
   * Also sent by ordinal: ENCRYPT 1, DECRYPT 2, SIGN 3, VERIFY 4, UPDATE 5, GET_UNIQUE_ID 7,
   * EXPORT_KEY 10.
   */
  public static enum Operation
  {
    NONE,  ENCRYPT,  DECRYPT,  SIGN,  VERIFY,  UPDATE,  UPDATE_WITH_NAME,  GET_UNIQUE_ID,  WRITE_SFS,  READ_SFS,  EXPORT_KEY,  END;
    
    private Operation() {}
  }
  
  public SecurityKeyProxy()
  {
    // API level 27 and below reach the operation through the keystore binder
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1)
    {
      this.serviceName = "android.security.KeyStore";
      this.keystoreService = ReflectUtils.invokeStaticMethod("android.security.KeyStore", "getInstance", new Class[0], new Object[0]);
      // This binder, read from the mBinder field, is the receiver invokeKeystore uses at these API
      // levels.
      this.keystoreBinder = ReflectUtils.getFieldValue("android.security.KeyStore", this.keystoreService, "mBinder");
    }
    else
    {
      this.serviceName = "com.vivo.services.cipher.utils.SecurityKeyProxy";
      // Here keystoreBinder stays null; both getDeviceUniqueId and invokeKeystore call this
      // created instance.
      this.keystoreService = ReflectUtils.createInstance("com.vivo.services.cipher.utils.SecurityKeyProxy");
    }
  }
  
  private Object getService()
  {
    return this.keystoreService;
  }
  
  public String getDeviceUniqueId()
  {
    // A null reply becomes an empty string.
    Object object = ReflectUtils.invokeMethod(this.serviceName, "vivoKeystoreGetUniqueID", getService(), new Class[0], new Object[0]);
    if (object == null) {
      return "";
    }
    return (String)object;
  }
  
  /**
   * Prefers the possibly suffixed name stored by init over the raw Context name; returns null when
   * init never ran with a non-null Context.
   */
  private String resolvePackageName()
  {
    if (this.packageName != null) {
      return this.packageName;
    }
    if (this.context != null) {
      return this.context.getPackageName();
    }
    return null;
  }
  
  /**
   * Reads the first signing certificate of the Context's own package, not the suffixed name from
   * init, and returns its public key as Base64 text, or null when the Context, package manager,
   * signatures or key are missing or any exception occurs.
   */
  private String getPackageSignatureKey()
  {
    String str1 = null;
    if (this.context == null)
    {
      LogUtils.error("SecurityKeyProxy", "SecurityKeyContext is null");
      return null;
    }
    str1 = this.context.getPackageName();
    PackageManager localPackageManager = this.context.getPackageManager();
    if ((str1 != null) && (localPackageManager != null)) {
      try
      {
        // 64 is PackageManager.GET_SIGNATURES, which fills the signatures array read below.
        PackageInfo localPackageInfo = localPackageManager.getPackageInfo(str1, 64);
        if ((localPackageInfo != null) && (localPackageInfo.signatures.length > 0))
        {
          Signature localSignature = localPackageInfo.signatures[0];
          PublicKey localPublicKey = (PublicKey)ReflectUtils.invokeMethodOfClass(Signature.class, "getPublicKey", localSignature, new Class[0], new Object[0]);
          if (localPublicKey != null)
          {
            byte[] arrayOfByte = localPublicKey.getEncoded();
            // Flag 0 is Base64 DEFAULT, which wraps lines and ends with a newline;
            // computePackageHash hashes this exact text, so changing the flag changes the hash.
            str1 = new String(Base64.encode(arrayOfByte, 0));
            return str1;
          }
          return null;
        }
      }
      catch (PackageManager.NameNotFoundException localNameNotFoundException)
      {
        LogUtils.exception("SecurityKeyProxy", "NameNotFoundException", localNameNotFoundException);
      }
      catch (Exception localException)
      {
        LogUtils.exception("SecurityKeyProxy", "Exception", localException);
      }
    }
    return null;
  }
  
  public SecurityKeyResult encrypt(int paramInt, byte[] paramArrayOfByte)
  {
    return runEncryptOp(paramInt, Algorithm.AES.ordinal(), KeyType.EK.getId(), null, paramArrayOfByte);
  }
  
  public SecurityKeyResult rsaEncrypt(int paramInt, byte[] paramArrayOfByte)
  {
    return runEncryptOp(paramInt, Algorithm.RSA.ordinal(), KeyType.VK.getId(), null, paramArrayOfByte);
  }
  
  /**
   * The signature key and package name are fetched before the size check. Data must be non-empty
   * and at most 204800 bytes for AES or 245 for RSA, else -201 returns without calling the
   * service; 246 bytes fails with RSA but passes with AES.
   */
  private SecurityKeyResult runEncryptOp(int paramInt1, int paramInt2, int paramInt3, String paramString, byte[] paramArrayOfByte)
  {
    String str1 = getPackageSignatureKey();
    String str2 = resolvePackageName();
    if ((paramArrayOfByte == null) || (paramArrayOfByte.length == 0) || ((paramInt2 == Algorithm.AES.ordinal()) && (paramArrayOfByte.length > 204800)) || ((paramInt2 == Algorithm.RSA.ordinal()) && (paramArrayOfByte.length > 245)))
    {
      LogUtils.error("SecurityKeyProxy", "input data error");
      return new SecurityKeyResult(-201);
    }
    // Argument order: caller's first int, operation, algorithm, key type, package name, a sixth
    // int (0 here), the String argument (null from both callers), signature key, data.
    return invokeKeystore(paramInt1, Operation.ENCRYPT.ordinal(), paramInt2, paramInt3, str2, 0, paramString, str1, paramArrayOfByte);
  }
  
  public SecurityKeyResult decrypt(int paramInt1, int paramInt2, byte[] paramArrayOfByte)
  {
    return runDecryptOp(paramInt1, Algorithm.AES.ordinal(), KeyType.EK.getId(), paramInt2, null, paramArrayOfByte);
  }
  
  public SecurityKeyResult rsaDecrypt(int paramInt1, int paramInt2, byte[] paramArrayOfByte)
  {
    return runDecryptOp(paramInt1, Algorithm.RSA.ordinal(), KeyType.SK.getId(), paramInt2, null, paramArrayOfByte);
  }
  
  /**
   * Same flow as runEncryptOp with limits of 204816 bytes for AES, 16 above the encrypt limit, and
   * 256 for RSA; rsaDecrypt uses key type SK where rsaEncrypt uses VK.
   */
  private SecurityKeyResult runDecryptOp(int paramInt1, int paramInt2, int paramInt3, int paramInt4, String paramString, byte[] paramArrayOfByte)
  {
    String str1 = getPackageSignatureKey();
    String str2 = resolvePackageName();
    if ((paramArrayOfByte == null) || (paramArrayOfByte.length == 0) || ((paramInt2 == Algorithm.AES.ordinal()) && (paramArrayOfByte.length > 204816)) || ((paramInt2 == Algorithm.RSA.ordinal()) && (paramArrayOfByte.length > 256)))
    {
      LogUtils.error("SecurityKeyProxy", "input data error");
      return new SecurityKeyResult(-201);
    }
    // The caller's second int travels in the sixth slot, which encryption leaves at 0.
    return invokeKeystore(paramInt1, Operation.DECRYPT.ordinal(), paramInt2, paramInt3, str2, paramInt4, paramString, str1, paramArrayOfByte);
  }
  
  public SecurityKeyResult sign(int paramInt, byte[] paramArrayOfByte)
  {
    String str1 = getPackageSignatureKey();
    String str2 = resolvePackageName();
    if ((paramArrayOfByte == null) || (paramArrayOfByte.length == 0) || (paramArrayOfByte.length > 204800))
    {
      LogUtils.error("SecurityKeyProxy", "input data error");
      return new SecurityKeyResult(-201);
    }
    // Algorithm slot is 0 (NONE); SK.ordinal() equals SK's id of 2, so the key type sent matches
    // either way.
    return invokeKeystore(paramInt, Operation.SIGN.ordinal(), 0, KeyType.SK.ordinal(), str2, 0, null, str1, paramArrayOfByte);
  }
  
  public SecurityKeyResult verify(int paramInt1, int paramInt2, byte[] paramArrayOfByte)
  {
    String str1 = getPackageSignatureKey();
    String str2 = resolvePackageName();
    // Allows 205056 bytes, 256 more than sign; the second int fills the sixth slot as in
    // decryption.
    if ((paramArrayOfByte == null) || (paramArrayOfByte.length == 0) || (paramArrayOfByte.length > 205056))
    {
      LogUtils.error("SecurityKeyProxy", "input data error");
      return new SecurityKeyResult(-201);
    }
    return invokeKeystore(paramInt1, Operation.VERIFY.ordinal(), 0, KeyType.VK.getId(), str2, paramInt2, null, str1, paramArrayOfByte);
  }
  
  public SecurityKeyResult update(int paramInt1, int paramInt2, byte[] paramArrayOfByte)
  {
    String str1 = getPackageSignatureKey();
    String str2 = resolvePackageName();
    // Only null is rejected, so empty data reaches the service; the second int is sent as the key
    // type.
    if (paramArrayOfByte == null)
    {
      LogUtils.error("SecurityKeyProxy", "input data error");
      return new SecurityKeyResult(-201);
    }
    return invokeKeystore(paramInt1, Operation.UPDATE.ordinal(), 0, paramInt2, str2, 0, null, str1, paramArrayOfByte);
  }
  
  public SecurityKeyResult fetchUniqueId(int paramInt)
  {
    String str1 = getPackageSignatureKey();
    String str2 = resolvePackageName();
    // Algorithm and key type are 0 and the data is null; exportKey below differs only by sending
    // its second int as the key type.
    return invokeKeystore(paramInt, Operation.GET_UNIQUE_ID.ordinal(), 0, 0, str2, 0, null, str1, null);
  }
  
  public SecurityKeyResult exportKey(int paramInt1, int paramInt2)
  {
    String str1 = getPackageSignatureKey();
    String str2 = resolvePackageName();
    return invokeKeystore(paramInt1, Operation.EXPORT_KEY.ordinal(), 0, paramInt2, str2, 0, null, str1, null);
  }
  
  /**
   * Example: suffix "foo" on the android package stores "android.foo". When it returns false for a
   * null suffix, context and packageName are already set.
   */
  public boolean init(Context paramContext, String paramString)
  {
    if (paramContext == null) {
      return false;
    }
    this.context = paramContext;
    this.packageName = paramContext.getPackageName();
    if (this.packageName.equals("android"))
    {
      if (paramString == null) {
        return false;
      }
      this.packageName += "." + paramString;
    }
    return true;
  }
  
  public String getPublicKeyHash()
  {
    // Because emptiness means not cached, a failed computation returning "" is retried on every
    // call.
    if (TextUtils.isEmpty(this.cachedHash)) {
      this.cachedHash = computePackageHash();
    }
    return this.cachedHash;
  }
  
  /**
   * SHA-256 over the Base64 key text, encoded by ByteUtils.encode; returns "" when the key is null
   * or hashing throws.
   */
  public String computePackageHash()
  {
    String str = "";
    try
    {
      MessageDigest localMessageDigest = MessageDigest.getInstance("SHA-256");
      String localObject1 = getPackageSignatureKey();
      if (localObject1 != null)
      {
        localMessageDigest.update(localObject1.getBytes());
        byte[] arrayOfByte = localMessageDigest.digest();
        str = ByteUtils.encode(arrayOfByte);
      }
    }
    catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
    {
      LogUtils.exception("SecurityKeyProxy", "Error: " + localNoSuchAlgorithmException.getMessage(), localNoSuchAlgorithmException);
    }
    catch (Exception localException)
    {
      LogUtils.exception("SecurityKeyProxy", "Error: " + localException.getMessage(), localException);
    }
    return str;
  }
  
  /**
   * The Class[] array must match the target method's nine declared parameter types in order for
   * lookup by types to find it.
   */
  private SecurityKeyResult invokeKeystore(int paramInt1, int paramInt2, int paramInt3, int paramInt4, String paramString1, int paramInt5, String paramString2, String paramString3, byte[] paramArrayOfByte)
  {
    Object localObject;
    // Both branches pass the same arguments and differ only in the interface name and the
    // receiver.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
      localObject = ReflectUtils.invokeMethod("android.security.IKeystoreService", "vivoSecurityKeyOperate", this.keystoreBinder, new Class[] { Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, String.class, Integer.TYPE, String.class, String.class, byte[].class }, new Object[] { Integer.valueOf(paramInt1), Integer.valueOf(paramInt2), Integer.valueOf(paramInt3), Integer.valueOf(paramInt4), paramString1, Integer.valueOf(paramInt5), paramString2, paramString3, paramArrayOfByte });
    } else {
      localObject = ReflectUtils.invokeMethod(this.serviceName, "vivoSecurityKeyOperate", getService(), new Class[] { Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, String.class, Integer.TYPE, String.class, String.class, byte[].class }, new Object[] { Integer.valueOf(paramInt1), Integer.valueOf(paramInt2), Integer.valueOf(paramInt3), Integer.valueOf(paramInt4), paramString1, Integer.valueOf(paramInt5), paramString2, paramString3, paramArrayOfByte });
    }
    return wrapResult(localObject);
  }
  
  /**
   * Accepts either of two result classes with identical fields and copies all six; null or any
   * other object yields result code -1000.
   */
  private SecurityKeyResult wrapResult(Object paramObject)
  {
    SecurityKeyResult result = null;
    if ((paramObject instanceof VivoSecurityKeyResult))
    {
      VivoSecurityKeyResult localVivoSecurityKeyResult = (VivoSecurityKeyResult)paramObject;
      result = new SecurityKeyResult(localVivoSecurityKeyResult.resultCode, localVivoSecurityKeyResult.operateData, localVivoSecurityKeyResult.keyVersion, localVivoSecurityKeyResult.uniqueId, localVivoSecurityKeyResult.publicKeyHash, localVivoSecurityKeyResult.needUpdateKey);
    }
    else if ((paramObject instanceof android.security.keymaster.VivoSecurityKeyResult))
    {
      android.security.keymaster.VivoSecurityKeyResult localVivoSecurityKeyResult = (android.security.keymaster.VivoSecurityKeyResult)paramObject;
      result = new SecurityKeyResult(localVivoSecurityKeyResult.resultCode, localVivoSecurityKeyResult.operateData, localVivoSecurityKeyResult.keyVersion, localVivoSecurityKeyResult.uniqueId, localVivoSecurityKeyResult.publicKeyHash, localVivoSecurityKeyResult.needUpdateKey);
    }
    if (result == null) {
      return new SecurityKeyResult(-1000);
    }
    return result;
  }
}
