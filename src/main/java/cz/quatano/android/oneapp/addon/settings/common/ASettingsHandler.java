package cz.quatano.android.oneapp.addon.settings.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import rx.functions.Func1;

public abstract class ASettingsHandler extends Handler {

    public static final int MSG_WHAT_REGISTER = 0;
    public static final int MSG_WHAT_UNREGISTER = 1;
    public static final int MSG_WHAT_DATA_CHANGED = 2;

    /**
     * One thread is shared by all subclasses, so their messages are processed one at a time on it.
     */
    private static HandlerThread handlerThread;

    /**
     * Create handler including its thread
     *
     * @param threadName thread name
     */
    public ASettingsHandler(String threadName) {
        super(getHandlerThread(threadName).getLooper());
    }

    /**
     * The name only matters when a thread is created. While the first thread is alive, later names
     * are ignored. A thread that is no longer alive is replaced.
     */
    private static HandlerThread getHandlerThread(String handlerThreadName) {
        if (handlerThread == null || !handlerThread.isAlive()) {
            handlerThread = new HandlerThread(handlerThreadName);
            handlerThread.start();
        }

        return handlerThread;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Messages with any other what value are ignored.
        switch (msg.what) {
            case MSG_WHAT_REGISTER:
                onRegisterItems();
                break;
            case MSG_WHAT_UNREGISTER:
                onUnregisterItems();
                break;
            case MSG_WHAT_DATA_CHANGED:
                onDataChanged();
                break;
        }
    }

    /**
     * Unregister settings items by sending a message to the handler thread
     */
    public void unregister() {
        sendEmptyMessage(MSG_WHAT_UNREGISTER);
    }

    /**
     * Register settings items by sending a message to the handler thread
     */
    public void registerSettingsItems() {
        sendEmptyMessage(MSG_WHAT_REGISTER);
    }

    /**
     * Called after registerSettingsItems
     */
    protected abstract void onRegisterItems();

    /**
     * Called after unregister
     */
    protected abstract void onUnregisterItems();

    /**
     * Called when is changed something related to this class
     */
    protected abstract void onDataChanged();

    /**
     * Convert array of enums to array of strings
     *
     * @param values      array of enums
     * @param convertType converter to convert enums to strings
     * @param <E>         generic type
     * @return array of strings
     */
    protected <E extends Enum> String[] convertEnumsToStrings(E[] values, Func1<E, String> convertType) {
        // The result keeps the input order, so arr[i] belongs to values[i]. An empty array gives
        // an empty result.
        String[] arr = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            arr[i] = convertType.call(values[i]);
        }

        return arr;
    }

}
