/*
 * Splits engine running time into motion time and still time. Each compute call gets the elapsed
 * time and a valid flag from DistanceWeightedAvgComputer, reads EngineSpeed, and adds the time to
 * the engine total and to one of the two partial totals. The three totals persist in
 * SharedPreferences through the reload and save hooks. onClear only nulls them, while onReset also
 * removes their keys. The getters read each total through runOnLooper, and onFillIn exports every
 * non-null total under its configured key.
 */
package cz.quatano.android.oneapp.addonlib.mib.computer.predefined;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cz.quatano.android.oneapp.addonlib.mib.computer.DistanceWeightedAvgComputer;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineSpeed;
import cz.quatano.android.oneapp.addonlib.tools.utils.PreferencesUtils;

import java.util.Hashtable;

/**
 * Computer computes drive times.
 */
public class DriveTimeComputer extends DistanceWeightedAvgComputer  {
	
	/**
	 * These preference keys are used for save, reload and reset, so a total stored under a renamed
	 * key would no longer be read back.
	 */
	private static final String SP_ENGINE_ON_TIME		            = "engineOnTime";
	private static final String SP_STILL_TIME		                = "stillTime";
	private static final String SP_MOTION_TIME		                = "motionTime";
	
	/**
	 * A null or empty output key leaves that total out of the ContentValues.
	 */
	private final String mEngineOnContentKey;
	private final String mStillContentKey;
	private final String mMotionContentKey;

	/**
	 * Sum of time engine has been running
	 */
	@Nullable
	private Long                                                    mEngineTime;
	 
	/**
	 * Time when engine was running but car wasn't moving
	 */
	@Nullable
	private Long                                                    mStillTime;
	
	/**
	 * Time when car was moving
	 */
	@Nullable
	private Long                                                    mMotionTime;
	
	public DriveTimeComputer(@NonNull Context context, @NonNull Looper looper, @NonNull String storageDir,
			@Nullable String engineOnContentKey, @Nullable String stillContentKey,
			@Nullable String motionContentKey) {
		
		super(context, looper, storageDir);
		mEngineOnContentKey = engineOnContentKey;
		mStillContentKey = stillContentKey;
		mMotionContentKey = motionContentKey;
	}

	@Override
	protected void onReloadPersistent(@NonNull SharedPreferences sp) {
		
		// The parent's state is restored first, then each total is read back from its own key.
		super.onReloadPersistent(sp);
		mEngineTime = PreferencesUtils.getLong(sp, SP_ENGINE_ON_TIME);
		mStillTime = PreferencesUtils.getLong(sp, SP_STILL_TIME);
		mMotionTime = PreferencesUtils.getLong(sp, SP_MOTION_TIME);
	}
	
	@Override
	protected void onSavePersistent(@NonNull SharedPreferences.Editor editor) {
		
		super.onSavePersistent(editor);
		PreferencesUtils.putLong(editor, SP_ENGINE_ON_TIME, mEngineTime);
		PreferencesUtils.putLong(editor, SP_STILL_TIME, mStillTime);
		PreferencesUtils.putLong(editor, SP_MOTION_TIME, mMotionTime);
	}
	
	@Override
	protected void onClear(SharedPreferences.Editor sp) {
		
		// Nulls the three totals in memory without removing their keys here, which is what
		// separates it from onReset.
		super.onClear(sp);
		mEngineTime = null;
		mStillTime = null;
		mMotionTime = null;
	}
	
	@Override
	protected void onReset(@NonNull SharedPreferences.Editor editor) {
		
		super.onReset(editor);
		// Removing the keys as well means a later reload finds no stored totals once the editor is
		// applied.
		editor.remove(SP_ENGINE_ON_TIME);
		editor.remove(SP_STILL_TIME);
		editor.remove(SP_MOTION_TIME);
		mEngineTime = null;
		mStillTime = null;
		mMotionTime = null;
	}	
	
	@Override
	@NonNull
	protected Class<? extends DataObject>[] getComputerSourceDataObjects() {
		
		// Only EngineSpeed is requested; the distance and valid flag passed to compute come from
		// the parent.
		return new Class[] {
				EngineSpeed.class
		};
	}
	
	/**
	 * Time counts only while the engine turns. Each such interval goes to engine time and to
	 * exactly one of motion or still time. Starting from nulls, engine time always equals motion
	 * plus still. For example, timeDiff 200 with valid false adds 200 to engine and 200
	 * to still.
	 */
	@Override
	protected void compute(@NonNull Hashtable<String, DataObject> dataObjects, long timeDiff, double distance, boolean valid) {

		// A missing EngineSpeed, or a speed of zero or below, skips the interval, so none of the
		// three totals change.
		final EngineSpeed engine = (EngineSpeed)dataObjects.get(EngineSpeed.class.getName());
		if (engine != null && engine.getSpeed() > 0) {

			// set engine time
			mEngineTime = (mEngineTime != null ? mEngineTime : 0) + timeDiff;
			if (valid) {

				// set motion time
				mMotionTime = (mMotionTime != null ? mMotionTime : 0) + timeDiff;
			}
			else {

				// set still time
				mStillTime = (mStillTime != null ? mStillTime : 0) + timeDiff;
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onFillIn(@NonNull final ContentValues cv) {
		
		// Each total is checked and written on its own, in the order engine, motion, still. A
		// missing key or a null total skips only that entry.
		if (! TextUtils.isEmpty(mEngineOnContentKey) && getEngineTime() != null) {
			cv.put(mEngineOnContentKey, getEngineTime());
		}
        
		if (! TextUtils.isEmpty(mMotionContentKey) && getMotionTime() != null) {
			cv.put(mMotionContentKey, getMotionTime());
		}
        
		if (! TextUtils.isEmpty(mStillContentKey) && getStillTime() != null) {
			cv.put(mStillContentKey, getStillTime());
		}
	}
	
	@Nullable
	public Long getEngineTime() {
		
		// The field is copied on the looper into a one-element array. The result stays null until
		// that total has been counted or reloaded.
		final Long time[] = {null};
		runOnLooper(() -> time[0] = mEngineTime, true);
		return time[0];
	}
	
	@Nullable
	public Long getMotionTime() {
		
		final Long time[] = {null};
		runOnLooper(() -> time[0] = mMotionTime, true);
		return time[0];
	}
	
	@Nullable
	public Long getStillTime() {
		
		final Long time[] = {null};
		runOnLooper(() -> time[0] = mStillTime, true);
		return time[0];
	}
}
