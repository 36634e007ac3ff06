/*
 * Stand-in for android.support.car.media.CarAudioRecord of the Android Auto car support library,
 * which no registry serves: the recorder interface that CarAudioRecordImpl implements.
 */
package android.support.car.media;

import android.support.car.CarNotConnectedException;

public abstract class CarAudioRecord {

    public abstract int getBufferSize() throws CarNotConnectedException;

    public abstract void startRecording() throws CarNotConnectedException;

    public abstract void stop();

    public abstract void release();

    public abstract int getRecordingState() throws CarNotConnectedException;

    public abstract int getState() throws CarNotConnectedException;

    public abstract int getAudioSessionId() throws CarNotConnectedException;

    public abstract int read(byte[] audioData, int offsetInBytes, int sizeInBytes)
            throws CarNotConnectedException, IllegalStateException;
}
