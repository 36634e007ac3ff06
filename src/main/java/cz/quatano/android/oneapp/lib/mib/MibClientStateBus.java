/*
 * Publishes connection-state changes of the mib client through one shared replaying stream, held
 * as a lazily created singleton. Each state goes through notify, which on a disconnect first
 * empties the MibDataBus buffer and then hands the state to the inherited bus.
 */
package cz.quatano.android.oneapp.lib.mib;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.lib.rx.AbstractRxBus;

import rx.Observable;
import rx.observables.ConnectableObservable;

import timber.log.Timber;

/**
 * Bus for accumulating the mib client state
 */
public final class MibClientStateBus extends AbstractRxBus<ClientState> {

    private static MibClientStateBus sInstance = null;

    /**
     * Constructor
     */
    private MibClientStateBus() {

    }

    /**
     * Get singleton instance
     *
     * @return instance
     */
    public static MibClientStateBus getInstance() {
        // Created on the first call; every later call returns the same bus.
        if (sInstance == null) {
            sInstance = new MibClientStateBus();
        }
        return sInstance;
    }

    @Override
    protected ConnectableObservable<ClientState> createObservable() {
        // replay(1) keeps the latest state, so a late subscriber gets the current connection state
        // at once.
        return Observable.create(this)
                .onBackpressureBuffer()
                .onErrorResumeNext(throwable -> {
                    Timber.e(throwable, "MibClientStateBus onError - resuming new one");
                    // init() runs before mObservable is read, so the stream resumed after an error
                    // is whatever init() has just left there.
                    init();
                    return mObservable;
                })
                .replay(1);
    }

    @Override
    public void notify(ClientState clientState) {
        // clientState must be non-null because its state is read here. Clearing happens before
        // forwarding, so old signals are gone by the time subscribers see the disconnect.
        if (clientState.state == ClientState.State.DISCONNECTED) {
            // removes residue buffer content
            MibDataBus.getInstance().clearBuffer();
        }
        super.notify(clientState);
    }
}
