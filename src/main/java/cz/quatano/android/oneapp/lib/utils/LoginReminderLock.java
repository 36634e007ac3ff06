package cz.quatano.android.oneapp.lib.utils;

import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.rx.RideStatus;
import cz.quatano.android.oneapp.lib.rx.RideStatusBus;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Keeps track of the ride being paused.
 * <p>Whenever it hits {@link RideStatus.State#PAUSED}, it stores the {@link #SP_REMINDER} flag via {@link StorageUtils}
 * and this flag is contained until the {@link #clearReminderFlag()} is called.</p>
 *
 */
public class LoginReminderLock implements Action1<RideStatus> {

	private static final String SP_REMINDER = "loginRemind";

	private static LoginReminderLock sInstance;

	private final Subscription mSubscription;

	/**
	 * The first call subscribes to ride status; until then pauses are not recorded.
	 */
	public static LoginReminderLock getInstance() {
		if (sInstance == null) {
			sInstance = new LoginReminderLock();
		}
		return sInstance;
	}

	public static void clearReminderFlag() {
		StorageUtils.saveBoolean(SP_REMINDER, false);
	}

	/**
	 * Full authorization hides the reminder without clearing the stored flag.
	 */
	public static boolean isReminder() {
		return !App.getInstance().getAuthorizationManager().isFullyAuthorized()
				&& StorageUtils.getBoolean(SP_REMINDER, false);
	}

	private LoginReminderLock() {
		mSubscription = RideStatusBus.getInstance().subscribe(this);
	}

	@Override
	public void call(RideStatus rideStatus) {
		if (rideStatus != null) {
			// Only PAUSED sets the flag; no state clears it, only clearReminderFlag() does.
			switch (rideStatus.getState()) {
				case PAUSED:
					StorageUtils.saveBoolean(SP_REMINDER, true);
					break;
			}
		}
	}
}
