/*
 * Stands in for a card behind a placeholder view and reports itself as created to the listener
 * straight away. A click on the placeholder's authority element opens a privacy guide activity.
 * setRootView later swaps the placeholder for the real card's view in the same parent, or hides
 * the placeholder when given null. A stored message callback is passed to the real card on attach.
 * sendMessage and fold are passed on only once a root card exists, and destroy clears references
 * and destroys the root card.
 */
package org.brivirel.card.support.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.brivirel.card.api.Card;
import org.brivirel.card.api.CardMessageCallback;
import org.brivirel.card.api.VirtualCardListener;
import org.brivirel.card.sdk.utils.ContextUtils;
import org.brivirel.card.support.R;
import org.brivirel.common.utils.ThreadUtils2;

public class CardImplProxy implements Card {

    public static final String VIEW_PRIVACY_GUIDE_ACTION =
            "com.vivo.hybrid.action.CARD_PRIVACY_GUIDE";
    public static final String PRIVACY_GUIDE_ACTIVITY =
            "com.vivo.hybrid.main.activity.privacy.CardPrivacyGuideActivity";

    private View placeholderView;
    private Card rootCard;
    private Context context;

    public String mUri;
    public String mParams;
    public String mTheme;
    public VirtualCardListener mListener;
    private CardMessageCallback messageCallback;

    public CardImplProxy(
            final Context ctx,
            String uri,
            String params,
            String themeName,
            final VirtualCardListener listener,
            final String type) {
        context = ctx;
        mUri = uri;
        mParams = params;
        mTheme = themeName;
        mListener = listener;

        // Inflation and onCreated happen inside the posted task, so placeholderView stays null
        // until it runs and getView returns null before then.
        ThreadUtils2.post(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = LayoutInflater.from(ContextUtils.wrapContext(context));
                // Type "0001" selects a separate layout; any other value, including null, uses the
                // default layout.
                if ("0001".equals(type)) {
                    placeholderView =
                            inflater.inflate(R.layout.authority_card_hiboard, null);
                } else {
                    placeholderView = inflater.inflate(R.layout.authority_card, null);
                }

                placeholderView.findViewById(R.id.card_authority).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                launchPrivacyGuide(context, null);
                            }
                        });
                // just return a placeholder view, delay creating new root card
                listener.onCreated(CardImplProxy.this);
            }
        });
    }

    /**
     * rootCard is stored even with no placeholder, so sendMessage and fold reach it, but the view
     * swap happens only once the placeholder exists.
     */
    public void setRootView(Card card) {
        rootCard = card;
        if (placeholderView == null) {
            return;
        }
        final ViewGroup parent = (ViewGroup) placeholderView.getParent();
        if (card == null) {
            ThreadUtils2.post(new Runnable() {
                @Override
                public void run() {
                    placeholderView.setVisibility(View.GONE);
                }
            });
        } else {
            // Requires the placeholder to be attached to a parent; the card's view is added at the
            // end of that parent's children.
            parent.removeView(placeholderView);
            parent.addView(card.getView());
            // Only a callback stored before this call is passed on; setMessageCallback afterwards
            // just stores it.
            if (messageCallback != null) {
                card.setMessageCallback(messageCallback);
            }
        }
    }

    @Override
    public void setMessageCallback(final CardMessageCallback callback) {
        messageCallback = callback;
    }

    @Override
    public View getView() {
        return placeholderView;
    }

    @Override
    public void destroy() {
        placeholderView = null;
        context = null;
        mListener = null;
        messageCallback = null;

        if (rootCard != null) {
            rootCard.destroy();
            rootCard = null;
        }
    }

    /**
     * Starts the guide activity through an explicit intent built from package, class name and
     * action.
     */
    public static void launchPrivacyGuide(Context context, String cardUri) {
        Intent intent = new Intent();
        intent.setClassName("com.vivo.hybrid", PRIVACY_GUIDE_ACTIVITY);
        intent.setAction(VIEW_PRIVACY_GUIDE_ACTION);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("source", "card");
        context.startActivity(intent);
    }

    @Override
    public void sendMessage(int code, String data) {
        if (rootCard != null) {
            rootCard.sendMessage(code, data);
        }
    }

    @Override
    public void fold(boolean folded) {
        if (rootCard != null) {
            rootCard.fold(folded);
        }
    }
}
