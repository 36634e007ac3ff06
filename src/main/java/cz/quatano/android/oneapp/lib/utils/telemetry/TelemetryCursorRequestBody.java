package cz.quatano.android.oneapp.lib.utils.telemetry;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonWriter;

import cz.quatano.android.oneapp.addonlib.tools.server.skoda.model.CarTelemetryMetric;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

import timber.log.Timber;

public class TelemetryCursorRequestBody extends RequestBody {

	private final Cursor mCursor;
	private final Gson mGson;
	private final long mContentLength;
	/**
	 * Set by a failing write pass and cleared at the start of writeTo, so an error from the
	 * counting pass is never thrown.
	 */
	private IOException mWriteException;

	public TelemetryCursorRequestBody(@NonNull Cursor cursor) {
		mCursor = cursor;
		mGson = new GsonBuilder().create();
		ByteCountingOutputStream byteCountingOutputStream = new ByteCountingOutputStream();
		// The counting pass only logs an IOException; the length is then whatever had been
		// counted.
		writToOutputStream(byteCountingOutputStream);
		mContentLength = byteCountingOutputStream.getCount();
	}

	@Override
	public MediaType contentType() {
		return MediaType.parse("application/json");
	}

	@Override
	public long contentLength() throws IOException {
		return mContentLength;
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		mWriteException = null;
		writToOutputStream(sink.outputStream());
		if (mWriteException != null) {
			throw mWriteException;
		}
	}

	private void writToOutputStream(OutputStream outputStream) {

		try {
			// Both passes use the same OutputStreamWriter default charset, so the counted length
			// matches the bytes written to the sink.
			JsonWriter jsonWriter = mGson.newJsonWriter(new OutputStreamWriter(outputStream));
			jsonWriter.beginArray();

			if (mCursor.moveToFirst()) {

				do {

					TelemetryDbEntry metricDbEntry = new TelemetryDbEntry(mCursor);
					mGson.toJson(metricDbEntry.mMetric, CarTelemetryMetric.class, jsonWriter);
				} while (mCursor.moveToNext());
			}

			jsonWriter.endArray();
			// The flush pushes the writer's buffered characters into the stream; without it, the
			// counter and the sink would get a cut-off array. The writer is not closed, so the
			// sink stays open for OkHttp.
			jsonWriter.flush();

		} catch (IOException e) {
			Timber.e(e, "Could not write cursor dat in a writer");
			mWriteException = e;
		}
	}

	private class ByteCountingOutputStream extends OutputStream {

		private long mCount = 0;

		@Override
		public void write(int b) throws IOException {

			mCount += 1;
		}

		public long getCount() {

			return mCount;
		}
	}
}
