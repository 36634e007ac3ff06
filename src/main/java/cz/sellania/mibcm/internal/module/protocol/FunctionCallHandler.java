/*
 * Tracks the callbacks of pending function calls, keyed by call id, and completes them when
 * responses arrive. After addFunctionResultCallback registers a callback, resolveFunctionCall
 * looks it up by the response id. A processing status leaves it waiting, OK hands over the
 * function result, and any other status sends an error text. Both OK and error remove the entry
 * and post the callback to the Android main thread. invalidate fails every callback still pending.
 */
package cz.sellania.mibcm.internal.module.protocol;

import android.os.Handler;
import android.os.Looper;

import cz.sellania.mibcm.data.mib.function.FunctionResultCallback;
import cz.sellania.mibcm.internal.module.protocol.command.AbstractCommand;
import cz.sellania.mibcm.internal.module.protocol.command.CallCommand;
import cz.sellania.mibcm.internal.module.protocol.response.BaseResponse;
import cz.sellania.mibcm.internal.module.protocol.response.ResultResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handler for function calling abilities.
 */

public class FunctionCallHandler implements IFunctionCallHandler {

    /**
     * Map of current function commands.
     */
    private Map<Long, FunctionResultCallback> functionResults;

    /**
     * Posts the callback invocations to the main thread.
     */
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    public FunctionCallHandler() {
        // Wrapping the map in synchronizedMap makes each single put, get and remove call atomic,
        // and invalidate locks on the same map to copy and clear it as one step.
        functionResults = Collections.synchronizedMap(new HashMap<Long, FunctionResultCallback>());
    }

    @Override
    public void addFunctionResultCallback(Long aLong, FunctionResultCallback callback) {
        // Registering a second callback under the same id replaces the earlier one.
        functionResults.put(aLong, callback);
    }

    @Override
    public void resolveFunctionCall(AbstractCommand abstractCommand, BaseResponse callCommandResponse) {

        if (callCommandResponse != null) {
            // A null response, or one whose id has no registered callback, is ignored.
            FunctionResultCallback functionResultCallback = functionResults.get(callCommandResponse.getId());
            if (functionResultCallback != null) {
                switch (callCommandResponse.getStatus()) {
                    case BaseResponse.STATUS_PROCESSING:
                        // still in progress, keep the callback registered
                        break;
                    case BaseResponse.STATUS_OK:
                        // OK responses must be ResultResponse instances for this cast to hold.
                        final ResultResponse resultResponse = (ResultResponse) callCommandResponse;

                        // The entry is removed before posting, so a later response with the same
                        // id finds no callback and each callback is completed only once.
                        functionResults.remove(callCommandResponse.getId());
                        mainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A result whose construction threw is reported through onError
                                // with that exception's message instead of being delivered.
                                if (resultResponse.getBaseFunctionResult().getConstructException() != null) {
                                    functionResultCallback.onError("Construction error reason: " + resultResponse.getBaseFunctionResult().getConstructException().getMessage());
                                } else {
                                    functionResultCallback.onResultReceived(resultResponse.getBaseFunctionResult());
                                }
                            }
                        });
                        break;
                    default:
                        functionResults.remove(callCommandResponse.getId());
                        //report error
                        mainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                StringBuilder stringBuilder = new StringBuilder();
                                // The message takes the form "[<status string>] <msg>", and for a
                                // CallCommand the bad arguments follow on a new line.
                                stringBuilder.append("[").append(callCommandResponse.getStatusString()).append("] ");
                                stringBuilder.append(callCommandResponse.getMsg());
                                if (abstractCommand instanceof CallCommand) {
                                    CallCommand callCommand = (CallCommand) abstractCommand;
                                    stringBuilder.append("\n").append(callCommand.getBadArguments());
                                }
                                functionResultCallback.onError(stringBuilder.toString());
                            }
                        });
                        break;
                }
            }
        }
    }

    @Override
    public void invalidate() {
        List<FunctionResultCallback> callbacks;
        // The map is copied and cleared under its own lock so no put or remove can interleave;
        // onError then runs outside the lock, on the invalidating thread rather than posted to the
        // main thread.
        synchronized (functionResults) {
            callbacks = new ArrayList<>(functionResults.values());
            functionResults.clear();
        }
        for (FunctionResultCallback callback : callbacks) {
            callback.onError("Disconnect invalidate reason!");
        }
    }
}
