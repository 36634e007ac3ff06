/*
 * Wraps one platform AudioRecord, built once in the constructor from the given format and buffer
 * size, and passes the recording, state and read calls straight to it; the buffer size is stored
 * and reported as given.
 */
package android.support.car.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.support.car.CarNotConnectedException;

public final class CarAudioRecordImpl extends CarAudioRecord {
    private final AudioFormat audioFormat;
    private final int bufferSizeInBytes;
    private final AudioRecord audioRecord;

    CarAudioRecordImpl(AudioFormat audioFormat, int bufferSizeInBytes) {
        this.audioFormat = audioFormat;
        this.bufferSizeInBytes = bufferSizeInBytes;

        // The recorder is built here, so an unsupported format or size fails in this constructor
        // and no instance is left to release.
        this.audioRecord = new AudioRecord.Builder()
                .setAudioFormat(this.audioFormat)
                .setBufferSizeInBytes(this.bufferSizeInBytes).build();
    }

    /**
     * @return buffer size in bytes
     */
    @Override
    public final int getBufferSize() throws CarNotConnectedException {
        // Returns the requested size, not a value queried from the recorder.
        return this.bufferSizeInBytes;
    }

    @Override
    public final void startRecording() throws CarNotConnectedException {
        this.audioRecord.startRecording();
    }

    @Override
    public final void stop() {
        this.audioRecord.stop();
    }

    @Override
    public final void release() {
        // Frees the recorder's resources; later calls on this object act on the released
        // AudioRecord.
        this.audioRecord.release();
    }

    @Override
    public final int getRecordingState() throws CarNotConnectedException {
        return this.audioRecord.getRecordingState();
    }

    @Override
    public final int getState() throws CarNotConnectedException {
        return this.audioRecord.getState();
    }

    @Override
    public final int getAudioSessionId() throws CarNotConnectedException {
        return this.audioRecord.getAudioSessionId();
    }

    @Override
    public final int read(byte[] audioData, int offsetInBytes, int sizeInBytes)
                        throws CarNotConnectedException, IllegalStateException {
        // Copies at most sizeInBytes into audioData from offsetInBytes and returns the byte count,
        // or a negative AudioRecord error code.
        return this.audioRecord.read(audioData, offsetInBytes, sizeInBytes);
    }
}
