/*
 * Makes SdpAddonItemsServerClient._lambda$getSdpAddonItems$0 usable as a ServerUtils.Resolver
 * through one reusable object without fields. Typed calls cast the response to Result and
 * delegate. Untyped calls pass this instance on to ServerUtils$Resolver$_CC.
 */
package cz.quatano.android.oneapp.lib.server.skoda;

import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.lib.server.ServerUtils;
import cz.quatano.android.oneapp.lib.server.ServerUtils$Resolver$_CC;

import retrofit2.adapter.rxjava.Result;

import rx.Observable;

public final class _$$Lambda$SdpAddonItemsServerClient$d6ufQANiHyZd3xZl5EKQbQVnQO8 implements ServerUtils.Resolver {
    public static final _$$Lambda$SdpAddonItemsServerClient$d6ufQANiHyZd3xZl5EKQbQVnQO8 INSTANCE = new _$$Lambda$SdpAddonItemsServerClient$d6ufQANiHyZd3xZl5EKQbQVnQO8();

    private _$$Lambda$SdpAddonItemsServerClient$d6ufQANiHyZd3xZl5EKQbQVnQO8() {
    }

    @Override // cz.quatano.android.oneapp.lib.server.ServerUtils.Resolver
    @Nullable
    public Object call(Object obj, Object obj2) {
        // Nullable result: whatever the shared helper in ServerUtils$Resolver$_CC yields,
        // including null, is returned as is.
        return ServerUtils$Resolver$_CC.$default$call(this, obj, obj2);
    }

    @Override // cz.quatano.android.oneapp.lib.server.ServerUtils.Resolver
    public final Observable call(Boolean bool, Object obj) {
        // Throws ClassCastException if obj is not a Result.
        return SdpAddonItemsServerClient._lambda$getSdpAddonItems$0(bool, (Result) obj);
    }
}
