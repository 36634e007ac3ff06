package dev.addon.fakemib.task;

import android.content.Context;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;

import dev.addon.fakemib.FakeMibApp;
import dev.addon.fakemib.mib.MibHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import timber.log.Timber;

/**
 * Replays a ride recorded in the assets as a fake MIB. The recording is what the archive addon's
 * MonitorService writes: one data object a line as JSON (see {@link DataObject#getAsJson}), lines
 * that are no data object are skipped. The whole ride is queued on the {@link MibHandler} of
 * {@link FakeMibApp}: the connected state, each data object at its recorded distance in time from
 * the first one, and at the end a finish (or a restart of the same asset when looping). Only one
 * ride runs at a time.
 */
public class AssetsRide extends Thread
{
    /**
     * Property of the data object JSON holding its update time; a replayed object gets the time of
     * its replay.
     */
    private static final String JSON_UPDATED_AT = "mUpdatedAtTimestamp";
    /**
     * Pause between the last data object and the end of the ride, so that the last data are
     * delivered before the fake MIB disconnects.
     */
    private static final long FINISH_DELAY_MS = 1000;

    @Nullable
    private static AssetsRide sActualRide;

    private final long mDelayMs;
    private final String mAssetPath;
    private final boolean mLoop;
    private final Gson mGson = new GsonBuilder().create();

    private AssetsRide(long delayMs, @NonNull String assetPath, boolean loop)
    {
        super("AssetsRide");
        mDelayMs = delayMs;
        mAssetPath = assetPath;
        mLoop = loop;
    }

    /**
     * Stops the running ride and starts the replay of the asset.
     *
     * @param delayMs   time until the fake MIB connects
     * @param assetPath path of the recording in the assets, e.g. "fake_mib/ride.txt"
     * @param loop      start the ride again when it ends
     */
    public static synchronized void startAssetsRide(long delayMs, @NonNull String assetPath, boolean loop)
    {
        stopAssetsRide();
        sActualRide = new AssetsRide(delayMs, assetPath, loop);
        sActualRide.start();
    }

    /**
     * Stops the running ride: drops everything not yet replayed and disconnects the fake MIB if the
     * ride was still running.
     */
    public static synchronized void stopAssetsRide()
    {
        if (sActualRide != null)
        {
            AssetsRide ride = sActualRide;
            sActualRide = null;
            ride.interrupt();
            try
            {
                ride.join();
            } catch (InterruptedException ignore)
            {
            }
            MibHandler handler = FakeMibApp.getInstance().getMibHandler();
            boolean running = handler.isMessages();
            handler.removeCallbacksAndMessages(null);
            if (running)
            {
                handler.sendMessage(handler.createFinishMessage());
            }
        }
    }

    /**
     * @return asset path of the ride being replayed, null if none runs
     */
    @Nullable
    public static synchronized String getActualRide()
    {
        if (sActualRide != null && (sActualRide.isAlive() || FakeMibApp.getInstance().getMibHandler().isMessages()))
        {
            return sActualRide.mAssetPath;
        }
        return null;
    }

    @Override
    public void run()
    {
        Context context = FakeMibApp.getInstance();
        MibHandler handler = FakeMibApp.getInstance().getMibHandler();
        // the ride starts at this uptime, and at this wall time for the data objects
        long startUptime = SystemClock.uptimeMillis() + mDelayMs;
        long startTime = System.currentTimeMillis() + mDelayMs;
        long offset = 0;
        Long firstRecorded = null;

        handler.sendMessageAtTime(handler.createStateMessage(new ClientState(ClientState.State.CONNECTED)), startUptime);

        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(mAssetPath), StandardCharsets.UTF_8)))
        {
            String line;
            while (!isInterrupted() && (line = reader.readLine()) != null)
            {
                JsonObject json = parseLine(line);
                if (json == null)
                {
                    continue;
                }
                if (json.has(JSON_UPDATED_AT) && json.get(JSON_UPDATED_AT).isJsonPrimitive())
                {
                    long recorded = json.get(JSON_UPDATED_AT).getAsLong();
                    if (firstRecorded == null)
                    {
                        firstRecorded = recorded;
                    }
                    // never back in time, so the objects keep the order of the recording
                    offset = Math.max(offset, recorded - firstRecorded);
                }
                json.addProperty(JSON_UPDATED_AT, startTime + offset);
                DataObject data = DataObject.getFromJson(mGson, json, context);
                if (data != null)
                {
                    handler.sendMessageAtTime(handler.createDataMessage(data), startUptime + offset);
                }
            }
        } catch (IOException e)
        {
            Timber.e(e, "Could not read %s", mAssetPath);
        }

        if (!isInterrupted())
        {
            Message end = mLoop ? handler.createRestartMessage(mAssetPath) : handler.createFinishMessage();
            handler.sendMessageAtTime(end, startUptime + offset + FINISH_DELAY_MS);
        }
    }

    @Nullable
    private static JsonObject parseLine(String line)
    {
        try
        {
            JsonElement element = JsonParser.parseString(line);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e)
        {
            return null;
        }
    }
}
