/*
 * Stand-in for android.support.text.emoji.bundled.BundledEmojiCompatConfig of the support
 * library's bundled emoji font module, which no registry serves. Only what this project calls: the
 * configuration that App passes to EmojiCompat.init.
 */
package android.support.text.emoji.bundled;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.text.emoji.EmojiCompat;

public class BundledEmojiCompatConfig extends EmojiCompat.Config {

    public BundledEmojiCompatConfig(@NonNull Context context) {
        super();
    }
}
