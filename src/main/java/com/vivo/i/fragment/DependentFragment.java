/*
 * Fragment that detaches registered NSR sessions from their parent view group when it is
 * destroyed. register records the parent and a weak reference to each session. onDestroy asks
 * NsrManager for each live session's parent and detaches only the sessions still inside the
 * recorded container.
 */
package com.vivo.i.fragment;

import android.app.Fragment;
import android.view.ViewGroup;

import com.vivo.i.nsr.NsrConfiguration;
import com.vivo.i.nsr.NsrManager;
import com.vivo.i.nsr.NsrSession;
import com.vivo.turbo.util.NsrLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DependentFragment extends Fragment {
    /**
     * Weak references, so the fragment does not keep sessions alive; onDestroy skips entries whose
     * session was collected.
     */
    private final ArrayList<WeakReference<NsrSession<?>>> dependents = new ArrayList<>();
    /**
     * Overwritten on each register call, so onDestroy compares every session against the most
     * recently registered parent only.
     */
    private ViewGroup container;

    public DependentFragment() {
    }

    public void register(ViewGroup parent, NsrSession<?> view) {
        container = parent;
        dependents.add(new WeakReference<>(view));
        // Debug mode adds the session's URL to the log line.
        if (NsrConfiguration.getInstance().isDebug()) {
            NsrLog.debug("TurboDependentFragment", "nsr " + view.hashCode()
                + " add in fragment " + this + " url: " + view.getNsrUrl());
        } else {
            NsrLog.debug("TurboDependentFragment", "nsr " + view.hashCode()
                + " add in fragment " + this);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NsrLog.debug("TurboDependentFragment", this + " onDestroy ");
        for (WeakReference<NsrSession<?>> ref : dependents) {
            if (ref == null) {
                continue;
            }
            NsrSession<?> nsrSession = ref.get();
            if (nsrSession == null) {
                NsrLog.debug("TurboDependentFragment", " WeakReference already null");
                // Skips a collected session and goes on with the remaining entries.
                continue;
            }
            // A session that has since moved to another parent is left untouched.
            if (container != null && container == NsrManager.getInstance()
                .getParentGroup(nsrSession)) {
                NsrManager.getInstance()
                    .detach("dependent fragment destory " + this, nsrSession);
            }
        }
    }
}
