/*
 * Static helper that forwards to Resolver.call, casting the untyped silent argument to Boolean.
 */
package cz.quatano.android.oneapp.lib.server;

import android.support.annotation.Nullable;

public final class ServerUtils$Resolver$_CC {
    @Nullable
    public static Object $default$call(ServerUtils.Resolver resolver,
                                       Object silent, Object arg) {
        return resolver.call((Boolean) silent, arg);
    }
}
