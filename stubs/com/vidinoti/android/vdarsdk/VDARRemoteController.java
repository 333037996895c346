// Stand-in for the AR SDK's remote content sync, which can't be had (no AR engine here). The
// licence check stays in force: every key is refused, so a sync fetches nothing. It still reports
// like an asynchronous sync, on the main looper: one progress update, then a completed one with an
// empty list of fetched contexts.
package com.vidinoti.android.vdarsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class VDARRemoteController extends Observable {

    public static class ObserverUpdateInfo {

        protected boolean completed;
        protected ArrayList<VDARContext> fetchedContexts = new ArrayList<>();

        public ObserverUpdateInfo(boolean completed) {
            this.completed = completed;
        }

        public boolean isCompleted() {
            return completed;
        }

        public ArrayList<VDARContext> getFetchedContexts() {
            return fetchedContexts;
        }
    }

    private static final VDARRemoteController instance = new VDARRemoteController();

    protected List<VDARPrior> lastPriors;

    public static VDARRemoteController getInstance() {
        return instance;
    }

    // Test-facing: the priors the latest sync was limited to.
    public List<VDARPrior> getLastPriors() {
        return lastPriors;
    }

    public void syncRemoteContextsAsynchronouslyWithPriors(List<VDARPrior> priors, final Observer observer) {
        lastPriors = priors;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                observer.update(VDARRemoteController.this, new ObserverUpdateInfo(false));
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                observer.update(VDARRemoteController.this, new ObserverUpdateInfo(true));
            }
        });
    }
}
