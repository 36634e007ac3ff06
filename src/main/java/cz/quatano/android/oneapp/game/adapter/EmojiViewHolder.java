/*
 * Shows one emoji string in a text view and forwards taps on that text to a given click listener.
 */
package cz.quatano.android.oneapp.game.adapter;

import android.support.text.emoji.EmojiCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quatano.android.oneapp.lib.R;

/**
 * Simple text holder for emoji.
 */
public class EmojiViewHolder extends RecyclerView.ViewHolder {

    private final TextView mText;

    public EmojiViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.game_emoji_item, parent, false));

        mText = itemView.findViewById(R.id.text);
    }

    /**
     * EmojiCompat.get() throws unless EmojiCompat was initialized first; its processed text lets
     * emoji render where system fonts lack them. Each bind replaces the click listener set by the
     * previous one.
     */
    public void bind(String emoji, View.OnClickListener listener) {
        // Process emoji
        mText.setText(EmojiCompat.get().process(emoji));
        mText.setOnClickListener(listener);
    }
}
