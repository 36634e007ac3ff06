package addons;

import cz.quatano.android.oneapp.addonlib.manifest.AddonManifest;

/**
 * Addons of the addon set "vanilla" (see {@code BuildConfig.FLAVOR_addons}), installed after the
 * addons of the app. The plain set adds none.
 */
public final class AddonItems {

    public static final AddonManifest[] MANIFESTS = new AddonManifest[0];

    private AddonItems() {
    }
}
