/*
 * Parameters for Nav_StopGuidance, which takes none, so getParams() returns an empty list.
 */
package cz.sellania.mibcm.data.mib.function.params;

public final class Nav_StopGuidanceParams extends BaseFunctionParams {

    public Nav_StopGuidanceParams() {
        super("Nav_StopGuidance");
    }
}
