/*
 * Binds four values captured at construction to SkodaServerUtils._lambda$callSkodaSsoApi$2, so it
 * can run later as a ServerUtils.Resolver. Each constructor call makes a separate object, unlike
 * the no-argument resolvers. When the typed call runs, it passes the stored resolver, flag,
 * Retrofit Call and second resolver, then the Boolean and the Result-cast response.
 */
package cz.quatano.android.oneapp.lib.server.skoda;

import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.lib.server.ServerUtils;
import cz.quatano.android.oneapp.lib.server.ServerUtils$Resolver$_CC;

import retrofit2.Call;
import retrofit2.adapter.rxjava.Result;

import rx.Observable;

public final class _$$Lambda$SkodaServerUtils$WVp3aG3QHrc7e0_gTE9kiOE5p4I implements ServerUtils.Resolver {
    /**
     * Passed first to the helper; final, so fixed for this object's life.
     */
    private final ServerUtils.Resolver resolver;
    private final boolean flag;
    /**
     * Retrofit Call held until the typed call runs and given to the helper third.
     */
    private final Call call;
    /**
     * Passed fourth, after call; swapping it with resolver would change which Resolver the helper
     * receives in each position.
     */
    private final ServerUtils.Resolver secondResolver;

    /**
     * Stores the arguments exactly as given, with no null checks, so any null is only seen when
     * the helper runs.
     */
    public _$$Lambda$SkodaServerUtils$WVp3aG3QHrc7e0_gTE9kiOE5p4I(ServerUtils.Resolver resolver, boolean flag, Call call, ServerUtils.Resolver resolver2) {
        this.resolver = resolver;
        this.flag = flag;
        this.call = call;
        this.secondResolver = resolver2;
    }

    @Override // cz.quatano.android.oneapp.lib.server.ServerUtils.Resolver
    @Nullable
    public Object call(Object obj, Object obj2) {
        return ServerUtils$Resolver$_CC.$default$call(this, obj, obj2);
    }

    /**
     * Argument order is resolver, flag, call, secondResolver, bool, then obj cast to Result; a
     * non-Result obj throws ClassCastException.
     */
    @Override // cz.quatano.android.oneapp.lib.server.ServerUtils.Resolver
    public final Observable call(Boolean bool, Object obj) {
        return SkodaServerUtils._lambda$callSkodaSsoApi$2(this.resolver, this.flag, this.call, this.secondResolver, bool, (Result) obj);
    }
}
