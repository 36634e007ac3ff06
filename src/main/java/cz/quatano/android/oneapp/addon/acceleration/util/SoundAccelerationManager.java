/*
 * A process-wide sound player for the acceleration feature that loads five raw clips into one
 * SoundPool when first created and plays them one at a time, each new clip stopping the previous
 * stream. Audio focus comes either from the platform AudioManager or, when a CarActivity reports a
 * MirrorLink connection, from audio information handed to that activity. The singleton keeps only
 * the application context, and release() clears it so the next getInstance call builds and reloads
 * a fresh pool.
 */
package cz.quatano.android.oneapp.addon.acceleration.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.support.annotation.RawRes;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.car.CarActivity;

import java.util.HashMap;

public class SoundAccelerationManager implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Built lazily by getInstance; null again after release().
     */
    private static SoundAccelerationManager sInstance;

    private static final float VOLUME_SOUND_LEVEL = 1.0f;

    @RawRes
    public static final int SOUND_1 = R.raw.sound1_start_acc;
    @RawRes
    public static final int SOUND_2 = R.raw.sound2_ok;
    @RawRes
    public static final int SOUND_3 = R.raw.sound3_error;
    @RawRes
    public static final int SOUND_4 = R.raw.sound4_contdown;
    @RawRes
    public static final int SOUND_5 = R.raw.countdown_2;

    private final SoundPool mSoundPool;
    /**
     * Maps each SOUND_* raw resource id to the sample id that SoundPool.load returned for it.
     */
    private final HashMap<Integer, Integer> mSoundPoolMap;
    /**
     * Clip lengths in milliseconds keyed by raw resource id, present only for clips that
     * MediaPlayer could open.
     */
    private final HashMap<Integer, Integer> mSoundDurations;
    private final Context mContext;
    private final AudioManager mManager;
    /**
     * Stream id returned by the last SoundPool.play call; 0 means nothing has been started, which
     * is also what play returns on failure.
     */
    private int mPlaying = 0;

    private SoundAccelerationManager(Context context) {
        mContext = context.getApplicationContext();
        mManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // At most two simultaneous streams on the music stream, though playSound stops the
        // previous stream before starting another.
        mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
        mSoundPoolMap = new HashMap<>();
        mSoundDurations = new HashMap<>();

        initPlayer(SOUND_1);
        initPlayer(SOUND_2);
        initPlayer(SOUND_3);
        initPlayer(SOUND_4);
        initPlayer(SOUND_5);
    }

    public static SoundAccelerationManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SoundAccelerationManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * A MediaPlayer is created only to read the clip duration and is released at once; the sample
     * is loaded into the pool even when MediaPlayer.create returns null.
     */
    private void initPlayer(@RawRes int rawSoundId) {
        MediaPlayer player = MediaPlayer.create(mContext, rawSoundId);
        if (player != null) {
            mSoundDurations.put(rawSoundId, player.getDuration());
            player.release();
        }
        mSoundPoolMap.put(rawSoundId, mSoundPool.load(mContext, rawSoundId, 1));
    }

    /**
     * While MirrorLink is connected, focus is reported as granted without asking AudioManager and
     * the activity is told audio is active instead; otherwise a transient, duck-allowed request is
     * made.
     */
    public boolean requestAudioFocus(CarActivity carActivity) {
        boolean audioFocus;
        if (carActivity != null && carActivity.isMirrorLinkConnected()) {
            audioFocus = true;
            carActivity.setMirrorLinkAudioInformation(true, new int[]{327680});
        } else {
            audioFocus = mManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        return audioFocus;
    }

    /**
     * Unlike the activity overload, this requests transient focus that does not allow other audio
     * to duck.
     */
    public boolean requestAudioFocus() {
        return mManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * rawSoundId must be one of the five SOUND_* constants; any other id gives a null map lookup,
     * which throws NullPointerException when unboxed. The clip plays once at full volume, priority
     * 1 and normal rate.
     */
    public void playSound(@RawRes int rawSoundId) {
        stopCurrentSound();
        mPlaying = mSoundPool.play(mSoundPoolMap.get(rawSoundId), VOLUME_SOUND_LEVEL, VOLUME_SOUND_LEVEL, 1, 0, 1f);
    }

    public void stopCurrentSound() {
        if (mPlaying != 0) {
            mSoundPool.stop(mPlaying);
        }
    }

    /**
     * After this the pool cannot play, so callers must fetch a new instance through getInstance.
     */
    public void release() {
        sInstance = null;
        mSoundPool.release();
    }

    /**
     * Takes the same branch as requestAudioFocus(CarActivity), so focus obtained through
     * MirrorLink is returned through the activity rather than AudioManager.
     */
    public void releaseAudioFocus(CarActivity carActivity) {
        if (carActivity != null && carActivity.isMirrorLinkConnected()) {
            carActivity.setMirrorLinkAudioInformation(false, new int[]{327680});
        } else {
            mManager.abandonAudioFocus(this);
        }
    }

    public void releaseAudioFocus() {
        mManager.abandonAudioFocus(this);
    }

    /**
     * Focus changes are ignored; sounds already playing keep going.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
    }

}
