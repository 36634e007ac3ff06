/*
 * Runs the addon synchronization through SlaverAddonSyncJob with two slaves, one for rides and one
 * for logbook photos, and adds handling for the first successful sync. doJob reads a stored flag
 * before delegating to the parent, and saveLocal uses that flag to install a Toaster on the
 * Application while the first sync is still pending. After the parent job returns, the toaster is
 * hidden with the outcome. If the flag was unset, it is stored, and on success a reverse geocoding
 * job is queued for all rides.
 */
package cz.quatano.android.oneapp.addon.drive.sync;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import cz.quatano.android.oneapp.addon.drive.Application;
import cz.quatano.android.oneapp.addon.drive.service.ReverseRideGeoCodingService;
import cz.quatano.android.oneapp.addon.drive.sync.slave.LogbookPhotosSlave;
import cz.quatano.android.oneapp.addon.drive.sync.slave.RideSyncSlave;
import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.AddonSyncJob;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.AddonSyncJobSlave;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.SlaverAddonSyncJob;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.exception.VersionException;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.model.SyncableItem;
import cz.quatano.android.oneapp.lib.utils.StorageUtils;

import java.util.HashMap;

/**
 * Addon synchronization.
 */
public class DriveAddonSyncJob extends SlaverAddonSyncJob<Long>
{
    /**
     * Preference key that stores whether an initial sync has ever succeeded.
     */
    private static final String SP_INITIAL_SYNC_DONE = "initialSync";
    /**
     * Cached at the start of each doJob so that saveLocal, which is called during that same run,
     * sees the value from before this run.
     */
    private boolean mInitialSyncDone;

    @NonNull
    @Override
    protected HashMap<String, AddonSyncJobSlave<Long>> createSlaves()
    {
        // Each map key selects the slave that handles items of that type; photos use the slave's
        // own IMAGE_TYPE constant.
        HashMap<String, AddonSyncJobSlave<Long>> slaves = new HashMap<>();
        slaves.put( "ride", new RideSyncSlave() );
        slaves.put( LogbookPhotosSlave.IMAGE_TYPE, new LogbookPhotosSlave() );
        return slaves;
    }

    @NonNull
    @Override
    protected Gson createGson()
    {
        return getGson();
    }

    @Nullable
    @Override
    protected AddonSyncJob.AddonSyncJobResult<Long> doJob( AddonApplication context, boolean firstLogin )
    {
        // This must be read before super.doJob, because saveLocal consults it while the parent job
        // is running.
        mInitialSyncDone = StorageUtils.getBoolean( SP_INITIAL_SYNC_DONE, false );

        AddonSyncJob.AddonSyncJobResult<Long> jobResult = super.doJob( context, firstLogin );

        // whether of not the sync was successful, it's over now, so the deferring toaster should be hidden
        final boolean success = jobResult != null && jobResult.isSuccessful();
        // A null result counts as a failure, so the toaster still switches to its failure view and
        // never stays on progress.
        Application.getInstance().hideToaster( success );

        // A failed first run stores false again, so the next run shows the toaster and enters this
        // branch once more.
        if( !mInitialSyncDone )
        {
            // the initial synchronization hadn't been done yet, remember whether it succeeded now
            StorageUtils.saveBoolean( SP_INITIAL_SYNC_DONE, success );
            if ( success ) // run the reverse geocoding task to get the reverse geocoded location names for all rides
            {
                Intent rgcIntent = new Intent( context, ReverseRideGeoCodingService.class );
                rgcIntent.putExtra( "mode", 1 );
                ReverseRideGeoCodingService.enqueueWork( context, rgcIntent );
            }
        }

        return jobResult;
    }

    @Override
    protected boolean saveLocal( AddonApplication context, @Nullable Long localId, String remoteId, SyncableItem item, JsonObject jJob ) throws VersionException
    {
        // setup toaster only when the initial sync runs, and not for any subsequent re-sync
        if( !mInitialSyncDone )
        {
            Application application = Application.getInstance();
            // saveLocal may run once per synced item, and this check keeps it to a single Toaster
            // per sync.
            if( !application.isToaster() )
                application.setToaster( new Toaster() );
        }

        return super.saveLocal( context, localId, remoteId, item, jJob );
    }

}
