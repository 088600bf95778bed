package com.vivo.hybrid.main.i;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.brivirel.card.support.impl.CardServiceImpl;
import org.brivirel.vcard.distribution.CardDistributionProvider;
import org.brivirel.vcard.runtime.SharedObjectStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardProviderTest {

    // The card service's init builds the host's package fetcher that the install service asks
    // for under "card_provider", so hosts that install card packages themselves can fetch them.
    @Test
    public void cardServiceInitRegistersTheHostsFetcher() {
        Application app = RuntimeEnvironment.getApplication();
        // The store is one per process: an earlier test's init must not answer for this one.
        SharedObjectStore.getInstance().put("card_provider", null);
        new CardServiceImpl().init(app, app.getPackageName());

        Object provider = SharedObjectStore.getInstance().get("card_provider");
        assertTrue(String.valueOf(provider), provider instanceof CardDistributionProvider);
    }
}
