package cz.quatano.android.oneapp.addon.drive.util;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import cz.quatano.android.oneapp.addon.drive.model.DriveCostWidgetModel;
import cz.quatano.android.oneapp.addon.drive.widget.big.DriveCostsWidget;
import cz.quatano.android.oneapp.addonlib.analytics.CtaNames;
import cz.quatano.android.oneapp.lib.App;

/**
 * Utility class to cache and distribute information about drive cost.
 */
public class DriveCostDataHandler extends Handler {

	@SuppressWarnings({"WeakerAccess", "unused"})
	private static final int MSG_WHAT_DATA = 0;
	@SuppressWarnings("WeakerAccess")
	public static final String INTENT_KEY = "DriveCostDataHandlerOnChange";
	private static final int MSG_WHAT_NO_ACTUAL_RIDE = 1;
	private static final int MSG_WHAT_START_COUNTING = 2;
	private static final int MSG_WHAT_POSITION_CLICKED = 3;
	private static final int MSG_WHAT_RESET = 4;

	private static final String HANDLER_THREAD_NAME = "driveCostThread";
	private static HandlerThread sHandlerThread;

	private static DriveCostDataHandler sInstance;

	private Long mActualRideId;
	private Double mActualDrivecost = 0D;
	private DriveCostWidgetModel driveCostWidgetModel;

	/**
	 * Bound to the background looper, so handleMessage runs on that thread one message at a time
	 * and never on the caller's thread.
	 */
	private DriveCostDataHandler() {
		super(getHandlerThread().getLooper());
	}

	/**
	 * Gets instance of {@link DriveCostDataHandler}.
	 *
	 * @return instance of {@link DriveCostDataHandler}
	 */
	private static DriveCostDataHandler getInstance() {
		// Created on first use. Every post and handleMessage goes through this one instance, which
		// is also the lock that guards the widget model.
		if (sInstance == null) {
			sInstance = new DriveCostDataHandler();
		}

		return sInstance;
	}

	/**
	 * Sends {@link #MSG_WHAT_RESET} message which will reset all widget model data.
	 */
	public static boolean postReset() {
		final Message msg = getInstance().obtainMessage(DriveCostDataHandler.MSG_WHAT_RESET);
		return getInstance().sendMessage(msg);
	}

	/**
	 * Sends {@link #MSG_WHAT_START_COUNTING} message which will switch widget model to running state
	 * and notify listeners.
	 */
	public static boolean postStartCounting() {
		final Message msg = getInstance().obtainMessage(DriveCostDataHandler.MSG_WHAT_START_COUNTING);
		return getInstance().sendMessage(msg);
	}

	/**
	 * Sends {@link #MSG_WHAT_POSITION_CLICKED} message. This message will change status of
	 * person.
	 *
	 * @param position position in {@link DriveCostWidgetModel} which was clicked.
	 */
	public static boolean postPositionClicked(int position) {
		final Message msg = getInstance().obtainMessage(DriveCostDataHandler.MSG_WHAT_POSITION_CLICKED, position);
		return getInstance().sendMessage(msg);
	}

	/**
	 * Sends {@link #MSG_WHAT_NO_ACTUAL_RIDE} message.
	 */
	public static boolean postNoActualRide() {
		final Message msg = getInstance().obtainMessage(DriveCostDataHandler.MSG_WHAT_NO_ACTUAL_RIDE);
		return getInstance().sendMessage(msg);
	}

	/**
	 * Sends {@link #MSG_WHAT_DATA} message to recalculate the prices in widget data.
	 *
	 * @param id				ID of new actual ride.
	 * @param primaryCost		primary tank price for this ride
	 * @param secondaryCost	   secondary tank price for this ride
	 */
	public static boolean postData(final Long id, final Double primaryCost, final Double secondaryCost) {
		// A Message carries one object, so the id and both prices are packed into a single model.
		final DriveCostModel model = new DriveCostModel(id, primaryCost, secondaryCost);
		final Message msg = getInstance().obtainMessage(DriveCostDataHandler.MSG_WHAT_DATA, model);
		return getInstance().sendMessage(msg);
	}

	/**
	 * Gets {@link HandlerThread} for this handler. If {@link DriveCostDataHandler#sHandlerThread} is not already
	 * initialized, it creates one and starts it.
	 *
	 * @return {@link DriveCostDataHandler#sHandlerThread}
	 */
	private static HandlerThread getHandlerThread() {
		// A new thread is started only when none exists or the previous one has ended. An existing
		// handler stays bound to the looper it was created with.
		if (sHandlerThread == null || !sHandlerThread.isAlive()) {
			sHandlerThread = new HandlerThread(HANDLER_THREAD_NAME);
			sHandlerThread.start();
		}
		return sHandlerThread;
	}

	/**
	 * Gets actual {@link DriveCostWidgetModel}, creating it if it doesn't exist.
	 *
	 * @return {@link DriveCostDataHandler#driveCostWidgetModel}
	 */
	public static DriveCostWidgetModel getDriveCostWidgetModel() {
		// Synchronized on the same instance as handleMessage, so callers on other threads never
		// read the model while a message is changing it.
		synchronized (getInstance()) {
			if (getInstance().driveCostWidgetModel == null) {
				getInstance().driveCostWidgetModel = new DriveCostWidgetModel();
			}
			return getInstance().driveCostWidgetModel;
		}
	}

	/**
	 * Some small synchronized operations in here.
	 *
	 * @inheritDoc
	 */
	@Override
	public void handleMessage(Message msg)
	{
		// The whole dispatch holds the instance lock, so each model change is finished before any
		// reader sees it.
		synchronized (getInstance()) {
			switch (msg.what) {
				case MSG_WHAT_DATA:
					newDataCame((DriveCostModel) msg.obj);
					break;

				case MSG_WHAT_START_COUNTING:
					startCounting();
					CtaNames.tagCta(App.getInstance(), "carpooling", "enable");
					break;

				case MSG_WHAT_POSITION_CLICKED:
					// obj is the boxed Integer set by postPositionClicked.
					onWidgetPositionClicked((int) msg.obj);
					break;

				case MSG_WHAT_RESET:
					onReset();
					CtaNames.tagCta(App.getInstance(), "carpooling", "disable");
					break;
			}
		}
	}

	/**
	 * Sets status of passenger after user clicked on "seat" in widget.
	 * According to event, new {@link DriveCostsWidget.Status} is assigned.
	 *
	 * @param position position in {@link DriveCostWidgetModel} which was clicked.
	 */
	private void onWidgetPositionClicked(int position) {
		final DriveCostWidgetModel model = getDriveCostWidgetModel();
        String action = null;
		// position must be a valid index into mStatuses. A status with no case here leaves action
		// null, so nothing is tagged, but listeners are still notified.
		switch (model.mStatuses[position]) {
			case RUNNING:
				model.mStatuses[position] = DriveCostsWidget.Status.STOPPED;
                action = "pause";
				break;

			case STOPPED:
				model.mStatuses[position] = DriveCostsWidget.Status.RUNNING;
                action = "play";
				break;

			case NOT_ASSIGNED:
				model.mStatuses[position] = DriveCostsWidget.Status.RUNNING;
                action = "add";
			    break;
		}
		if (action != null)
            CtaNames.tagCta(App.getInstance(), "carpooling", action);
		notifyListeners();
	}

	/**
	 * Switches model to {@link DriveCostsWidget.WidgetStatus#RUNNING}. In this state, is showed
	 * cost per person. Otherwise, "Start" button is shown.
	 */
	private void startCounting() {
		final DriveCostWidgetModel model = getDriveCostWidgetModel();
		model.widgetStatus = DriveCostsWidget.WidgetStatus.RUNNING;
		notifyListeners();
	}

	/**
	 * After new data came, check if same ride, or if old ride ended.
	 * If so, creates new {@link DriveCostWidgetModel}. Old model will be destroyed.
	 * For all data in {@link DriveCostWidgetModel} is called {@link DriveCostDataHandler#notifyListeners()}.
	 *
	 * @param driveCostModel model with new Ride data
	 */
	private void newDataCame(final DriveCostModel driveCostModel) {
		// There are three cases: the first ride seen, the same ride with updated cost, or a
		// different ride. For the first ride, only the baseline cost is recorded and nothing is
		// split.
		if (mActualRideId == null) {
			mActualRideId = driveCostModel.id;
			mActualDrivecost = calculateActualDriveCost(driveCostModel);
		} else if (mActualRideId.equals(driveCostModel.id)) {
			// Only the growth since the last update is shared out. The previous total becomes the
			// new baseline.
			final double previousDriveCosts = mActualDrivecost;
			final double currentDriveCosts = calculateActualDriveCost(driveCostModel);
			recalculatePricesInModel(previousDriveCosts, currentDriveCosts);
			mActualDrivecost = currentDriveCosts;
		} else {
			// Dropping the model makes the next getDriveCostWidgetModel build a fresh one, so
			// per-person costs from the old ride do not carry over.
			driveCostWidgetModel = null;
			mActualRideId = driveCostModel.id;
			mActualDrivecost = calculateActualDriveCost(driveCostModel);
		}
		notifyListeners();
	}


	/**
	 * Sets all widget data to default values.
	 */
	private void onReset() {
		// The ride id and baseline cost are kept, so later data for the same ride splits only the
		// cost added after the reset.
		driveCostWidgetModel = null; // Resetting old model
		notifyListeners();
	}

	/**
	 * After new data came, recalculate the price in {@link DriveCostWidgetModel}.
	 * Gets price that was already counted by now, and calculates only new tank price.
	 *
	 * @param priceUntilNow		 price that was add the time of new data came
	 * @param priceFromNewSource	price that came in new data
	 */
	private void recalculatePricesInModel(@NonNull Double priceUntilNow, @NonNull Double priceFromNewSource) {
		final DriveCostWidgetModel model = getDriveCostWidgetModel();

		// Nothing is split until counting has started
		if (model.widgetStatus == DriveCostsWidget.WidgetStatus.INITIAL) {
			return;
		}

		// Only people marked RUNNING share the new cost. Example: the total goes from 10.0 to 13.0
		// with two running, so each gets 1.5.
		int runningCount = 0;
		for (DriveCostsWidget.Status status : model.mStatuses) {
			if (status == DriveCostsWidget.Status.RUNNING) {
				runningCount++;
			}
		}

		// With nobody running, the difference is not assigned to anyone, although the baseline
		// still moves forward.
		if (runningCount > 0) {
			// If the total drops, the difference is negative and lowers each running cost.
			final double priceDiffDivided = (priceFromNewSource - priceUntilNow) / runningCount;
			for (int i = 0; i < model.mStatuses.length; i++) {
				if (model.mStatuses[i] == DriveCostsWidget.Status.RUNNING) {
					model.mCosts[i] += priceDiffDivided;
				}
			}
		}
	}

	/**
	 * Sends Intent via LocalBroadcast manager to every listener.
	 */
	private void notifyListeners() {
		// The broadcast carries no data. Receivers read the current state through
		// getDriveCostWidgetModel.
		LocalBroadcastManager.getInstance(App.getInstance().getBaseContext()).sendBroadcast(new Intent(INTENT_KEY));
	}

	/**
	 * Calculates actual price for this ride as sum of both tank prices.
	 *
	 * @param driveCostModel  information about ride
	 * @return current ride cost
	 */
	private double calculateActualDriveCost(DriveCostModel driveCostModel) {
		// A null tank price counts as 0, so a ride with both prices null costs 0.
		double cost = 0D;

		if (driveCostModel.firstTankPrice != null) {
			cost += driveCostModel.firstTankPrice;
		}

		if (driveCostModel.secondTankPrice != null) {
			cost += driveCostModel.secondTankPrice;
		}

		return cost;
	}

	/**
	 * Model with data from rides cursor
	 *
	 */
	public static class DriveCostModel {
		/**
		 * Any of these may be null. A null price is treated as 0 when the cost is calculated.
		 */
		public final Long id;
		public final Double firstTankPrice;
		public final Double secondTankPrice;

		public DriveCostModel(final Long id, final Double firstTankPrice, final Double secondTankPrice) {
			this.id = id;
			this.firstTankPrice = firstTankPrice;
			this.secondTankPrice = secondTankPrice;
		}
	}
}
