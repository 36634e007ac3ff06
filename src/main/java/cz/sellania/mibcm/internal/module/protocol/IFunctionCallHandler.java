package cz.sellania.mibcm.internal.module.protocol;

import cz.sellania.mibcm.data.mib.function.FunctionResultCallback;
import cz.sellania.mibcm.internal.module.protocol.command.AbstractCommand;
import cz.sellania.mibcm.internal.module.protocol.response.BaseResponse;

/**
 * Handler for function calling and resolving.
 */

public interface IFunctionCallHandler {

    /**
     * Adds function callback to map.
     */
    void addFunctionResultCallback(Long aLong, FunctionResultCallback callback);

    /**
     * Resolves response result of the executed function command.
     */
    void resolveFunctionCall(AbstractCommand abstractCommand, BaseResponse callCommandResponse);

    /**
     * Invalidates function callng map if disconnect followed.
     */
    void invalidate();
}
