/*
 * Stand-in for android.support.text.emoji.EmojiCompat of the support library's emoji module, which
 * no registry serves. Only what this project calls: init once, then process() hands the text back
 * as it is, so emoji glyphs stay as the platform's font draws them.
 */
package android.support.text.emoji;

import android.support.annotation.NonNull;

public class EmojiCompat {

    private static volatile EmojiCompat sInstance;

    private EmojiCompat() {
    }

    public static EmojiCompat init(@NonNull Config config) {
        if (sInstance == null) {
            synchronized (EmojiCompat.class) {
                if (sInstance == null) {
                    sInstance = new EmojiCompat();
                }
            }
        }
        return sInstance;
    }

    /**
     * @throws IllegalStateException before {@link #init(Config)}
     */
    public static EmojiCompat get() {
        EmojiCompat instance = sInstance;
        if (instance == null) {
            throw new IllegalStateException("EmojiCompat is not initialized. Please call EmojiCompat.init() first");
        }
        return instance;
    }

    public CharSequence process(CharSequence charSequence) {
        return charSequence;
    }

    /** Configuration of an EmojiCompat instance. */
    public abstract static class Config {
        protected Config() {
        }
    }
}
