/*
 * A login result: a success flag plus the display name and avatar URL from the profile, when
 * returned.
 */
package cz.quatano.android.oneapp.game.server;

public class LoginData
{
    public final boolean mSuccess;
    public String mAvatar;
    public String mName;

    public LoginData(boolean success)
    {
        mSuccess = success;
        mAvatar = null;
        mName = null;
    }
}
