package cz.quatano.android.oneapp.game;

/**
 * Emoji a player can pick as avatar. The chosen emoji itself is stored as the player's avatar.
 */
public final class GameAvatarEmoji {

    /**
     * Avatars in the order of the picker grid (faces, animals, driving)
     */
    public static final String[] EMOJI = new String[]{
            "\uD83D\uDE00", "\uD83D\uDE0E", "\uD83E\uDD13", "\uD83E\uDD20", "\uD83D\uDC7D",
            "\uD83E\uDD16", "\uD83D\uDC7B", "\uD83D\uDC31", "\uD83D\uDC36", "\uD83E\uDD8A",
            "\uD83D\uDC3B", "\uD83D\uDC3C", "\uD83E\uDD81", "\uD83D\uDC2F", "\uD83D\uDC38",
            "\uD83D\uDC35", "\uD83D\uDC27", "\uD83E\uDD89", "\uD83D\uDC22", "\uD83D\uDC19",
            "\uD83D\uDE97", "\uD83C\uDFCE", "\uD83D\uDE95", "\uD83D\uDE99", "\uD83D\uDE8C",
            "\uD83D\uDE9C", "\uD83C\uDFCD", "\uD83D\uDEB2", "\uD83D\uDE80", "\u26FD",
            "\uD83C\uDFC1", "\uD83D\uDD25", "\u26A1", "\uD83C\uDF1F", "\uD83C\uDF40"
    };

    private GameAvatarEmoji() {
    }
}
