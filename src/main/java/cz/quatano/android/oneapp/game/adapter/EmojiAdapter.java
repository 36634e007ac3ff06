/*
 * Lists every string in GameAvatarEmoji.EMOJI, one EmojiViewHolder per entry, and reports a tapped
 * emoji to an optional OnEmojiListener.
 */
package cz.quatano.android.oneapp.game.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.game.GameAvatarEmoji;

public class EmojiAdapter extends RecyclerView.Adapter<EmojiViewHolder> {

    private final OnEmojiListener mListener;

    public EmojiAdapter(OnEmojiListener listener) {
        mListener = listener;
    }

    @Override
    public EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EmojiViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(EmojiViewHolder holder, final int position) {
        // The click handler reads the array at the bound position, so the listener gets the same
        // string the row shows; with a null listener taps do nothing.
        holder.bind(GameAvatarEmoji.EMOJI[position], (v) -> {
            if (mListener != null) {
                mListener.onEmoji(GameAvatarEmoji.EMOJI[position]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return GameAvatarEmoji.EMOJI.length;
    }

    public interface OnEmojiListener {
        void onEmoji(String emoji);
    }
}
