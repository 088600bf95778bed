package org.brivirel.card.support.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.FrameLayout;

import org.brivirel.card.api.Card;
import org.brivirel.card.api.CardLifecycleCallback;
import org.brivirel.card.api.CardMessageCallback;
import org.brivirel.card.api.VirtualCardListener;
import org.brivirel.card.sdk.CardRegistry;
import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.card.support.CardView;
import org.brivirel.vcard.bridge.BridgeManager;
import org.brivirel.vcard.bridge.KeyguardHelper;
import org.brivirel.vcard.runtime.HapEngine;
import org.brivirel.vcard.stat.CardStatistics;
import org.json.JSONException;
import org.json.JSONObject;

class CardImpl implements Card {

  private CardView cardView;
  private VirtualCardListener listener;
  /**
   * The timeout message is tagged with this what value together with timeoutToken; handleMessage
   * and removeMessages both match on the pair.
   */
  private int destroyMessageWhat = 1048320;
  private Handler handler;
  /**
   * Only its object identity is used: handleMessage compares msg.obj by reference, so other
   * messages that share the what value are ignored.
   */
  private Object timeoutToken = new Object();
  /**
   * Set only after loadCard builds the URL; it stays null if loading returned early or threw, and
   * registerLifecycleCallback then does nothing.
   */
  private String url;

  CardImpl(Activity context,
           String cardData,
           String params,
           String themeName,
           boolean mUseProxyV8,
           VirtualCardListener listener,
           String hostId) {
    // A Handler built without a Looper binds to the constructing thread's Looper, so the
    // constructor must run on a thread that has one; setMessageCallback posts its work here too.
    handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        if (msg.what == destroyMessageWhat && msg.obj == timeoutToken) {
          CardLogger.info("CardImpl", "INTERNAL_ERROR destroy runtime");
          BridgeManager.getInstance().setEngineStatus(cardView, 4);
        }
      }
    };

    this.listener = listener;
    cardView = new CardView(context);
    // Assigned through the class, so the flag is shared by every CardView, not only this one.
    CardView.mUseProxyV8 = mUseProxyV8;
    cardView.setHostId(hostId);
    cardView.setCardData(cardData);
    FrameLayout.LayoutParams params1;
    // An enableFullCard value above zero makes the card fill the parent's height; a missing key,
    // zero or unparsable data gives wrap-content height.
    if (isFullCardEnabled(cardData)) {
      params1 = new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT,
          FrameLayout.LayoutParams.MATCH_PARENT);
    } else {
      params1 = new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT,
          FrameLayout.LayoutParams.WRAP_CONTENT);
    }
    cardView.setLayoutParams(params1);
    cardView.initialize(context, themeName);
    loadCard(hostId, cardData, params);
  }

  public CardImpl(Activity context, String cardData, HapEngine.EngineMode engineMode) {
  }

  public CardImpl(Activity context, HapEngine.EngineMode engineMode) {
  }

  @Override
  public CardView getView() {
    return cardView;
  }

  @Override
  public void destroy() {
    BridgeManager.getInstance().release(cardView);
    cardView.destroy(false);
    CardRegistry.unregister(this);
  }

  @Override
  public void setMessageCallback(final CardMessageCallback callback) {
    // Posting runs the set or clear on the handler's thread after messages already queued; a null
    // callback removes the current one instead of setting it.
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (callback == null) {
          clearMessageCallback();
        } else {
          BridgeManager.getInstance().setMessageCallback(cardView.getHybridManager(), callback);
        }
      }
    });
  }

  @Override
  public void sendMessage(int code, String data) {
    // Nothing is sent while there is no hybrid manager. Codes below 10000 go through the view's
    // saveAndSendMessage and the rest go straight to BridgeManager, e.g. 9999 goes to the view and
    // 10000 to the bridge.
    if (cardView.getHybridManager() != null) {
      CardLogger.info("CardImpl", "hybrid message, code = " + code + ", data = " + data);
      if (code < 10000) {
        cardView.saveAndSendMessage(code, data);
      } else {
        BridgeManager.getInstance().sendMessage(cardView.getHybridManager(), code, data);
      }
    }
  }

  @Override
  public void fold(boolean folded) {
    CardLogger.info("CardImpl", "card fold changed = " + folded);
    cardView.fold(folded);
    // The statistics type is "3" when folded and "2" when unfolded.
    String type = folded ? "3" : "2";
    CardStatistics.getInstance().record(
        cardView.getCardInfo(), "fold", type);
  }

  private void loadCard(String hostId, String cardData, String params) {
    CardLogger.debug("CardImpl", "load cardData: " + cardData + " ,params: " + params);
    BridgeManager.getInstance().setCardListener(cardView, listener);
    // Armed before parsing: the lifecycle callback is registered only at the end of a successful
    // load, so an early return or exception leaves this timeout to fire after 20000 ms.
    handler.sendMessageDelayed(
        Message.obtain(handler, destroyMessageWhat, timeoutToken), 20 * 1000);
    try {
      JSONObject data = new JSONObject(cardData);
      String name = data.optString("rpkName");
      String cardPath = data.optString("rpkCardPath");
      // If any of the three is empty, loading ends with only a debug log and url stays null.
      if (TextUtils.isEmpty(name) || TextUtils.isEmpty(cardPath) || TextUtils.isEmpty(hostId)) {
        CardLogger.debug("CardImpl", "load error! appId = " + name + ", path = " + cardPath + ", hostId = " + hostId);
        return;
      }

      StringBuilder urlBuilder = new StringBuilder("hap://card/");
      urlBuilder.append(name);
      // Example: cardPath "/main?__DEBUG_PARAMS__=x" splits into "/main" and
      // "?__DEBUG_PARAMS__=x", and the stripped path is what HapEngine.getInstance receives. If
      // the marker has no "?", indexOf gives -1, substring throws, and the catch below handles it.
      if (cardPath.contains("__DEBUG_PARAMS__")) {
        String debugParams = cardPath.substring(cardPath.indexOf("?"));
        cardPath = cardPath.substring(0, cardPath.indexOf("?"));
        urlBuilder.append(cardPath).append(debugParams);
      } else {
        urlBuilder.append(cardPath);
      }
      // params is appended as given with no separator, so params "?a=1" yields ".../main?a=1".
      if (!TextUtils.isEmpty(params)) {
        urlBuilder.append(params);
      }
      url = urlBuilder.toString();
      HapEngine hapEngine = HapEngine.getInstance(hostId, name, cardPath);
      hapEngine.setLoadUrl(url);
      hapEngine.setLoadData(cardData);
      cardView.mHapEngine = hapEngine;
      cardView.loadUrl(url, cardData);
      registerLifecycleCallback();
    } catch (Exception e) {
      BridgeManager.getInstance().setEngineStatus(cardView, 6);
      CardLogger.error("CardImpl", "load Exception " + e.getMessage());
    }
  }

  private static final String KEY_ENABLE_FULL_CARD = "enableFullCard";

  private boolean isFullCardEnabled(String cardData) {
    try {
      JSONObject json = new JSONObject(cardData);
      // optInt gives 0 for a missing or non-numeric value, so only a positive number enables full
      // height.
      return json.optInt(KEY_ENABLE_FULL_CARD) > 0;
    } catch (JSONException e) {
      CardLogger.error("CardImpl", "parse card data param failed!", e);
    }
    return false;
  }

  private void registerLifecycleCallback() {
    if (url == null) {
      CardLogger.error("CardImpl", "setLifecycleCallback failed ! " + url);
      return;
    }
    CardLifecycleCallbackImpl lifecycleCallback = new CardLifecycleCallbackImpl();
    // The callback is registered under the view's hashCode as its key.
    BridgeManager.getInstance().setLifecycleCallback(cardView.hashCode(), lifecycleCallback);
  }

  private void clearMessageCallback() {
    if (cardView.getHybridManager() != null) {
      BridgeManager.getInstance().removeMessageCallback(cardView.getHybridManager());
    } else {
      CardLogger.warn("CardImpl",
          "Unable to get the view's HybridManager object, " + cardView);
    }
  }

  class CardLifecycleCallbackImpl implements CardLifecycleCallback {

    @Override
    public void onCreateFinish() {
      CardLogger.info("CardImpl", "onCreateFinish :" + listener);
      // Both flags are stored as "true" or "false" strings before recordCardEvent, so the event
      // carries them.
      String isDestroy = cardView.isDestroyed() ? "true" : "false";
      cardView.setKeyStatus("mIsDestroyed", isDestroy);
      boolean isLocked = KeyguardHelper.getInstance().isDeviceLocked(cardView.getContext());
      String isDeviceLocked = isLocked ? "true" : "false";
      cardView.setKeyStatus("isDeviceLocked", isDeviceLocked);
      CardStatistics.getInstance().recordCardEvent(
          cardView.getHostId(),
          cardView.getCardData(),
          -1,
          cardView.getKeyStatus());
      // The listener is cleared after its first use, so a repeated onCreateFinish still records
      // statistics but calls onCreated only once.
      if (listener == null) {
        return;
      }
      listener.onCreated(CardImpl.this);
      handler.removeMessages(destroyMessageWhat, timeoutToken);
      listener = null;
    }

    @Override
    public void onDestroy() {

    }
  }
}
