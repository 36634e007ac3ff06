/*
 * Presents SdpAddonServerClient._lambda$getSdpAddon$0 as a ServerUtils.Resolver through one shared
 * instance with no state. The typed overload casts the response to Result and returns the helper's
 * Observable. The untyped overload goes through ServerUtils$Resolver$_CC.
 */
package cz.quatano.android.oneapp.lib.server.skoda;

import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.lib.server.ServerUtils;
import cz.quatano.android.oneapp.lib.server.ServerUtils$Resolver$_CC;

import retrofit2.adapter.rxjava.Result;

import rx.Observable;

public final class _$$Lambda$SdpAddonServerClient$RW0PREutWtR6cvdV7bfIawE1xhk implements ServerUtils.Resolver {
    /**
     * Private constructor leaves this the only instance.
     */
    public static final _$$Lambda$SdpAddonServerClient$RW0PREutWtR6cvdV7bfIawE1xhk INSTANCE = new _$$Lambda$SdpAddonServerClient$RW0PREutWtR6cvdV7bfIawE1xhk();

    private _$$Lambda$SdpAddonServerClient$RW0PREutWtR6cvdV7bfIawE1xhk() {
    }

    @Override // cz.quatano.android.oneapp.lib.server.ServerUtils.Resolver
    @Nullable
    public Object call(Object obj, Object obj2) {
        return ServerUtils$Resolver$_CC.$default$call(this, obj, obj2);
    }

    @Override // cz.quatano.android.oneapp.lib.server.ServerUtils.Resolver
    public final Observable call(Boolean bool, Object obj) {
        // Cast to Result throws ClassCastException for any other type; the Boolean passes through,
        // null or not.
        return SdpAddonServerClient._lambda$getSdpAddon$0(bool, (Result) obj);
    }
}
