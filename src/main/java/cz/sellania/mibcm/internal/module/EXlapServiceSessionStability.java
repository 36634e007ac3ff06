/*
 * Watches an exlap session from a background thread named SST and reports through
 * EXlapServiceSessionCallbacks when the server goes quiet. The thread sleeps in 5000 ms rounds,
 * and serverSentAnyData interrupts that sleep. One silent round sends an alive command and reports
 * the session unstable; a second silent round in a row reports the server not responding and ends
 * the thread. Data arriving after a silent round reports the session stable again.
 * startSessionStabilityCheck and cancel set and clear the single thread reference that the loop
 * checks.
 */
package cz.sellania.mibcm.internal.module;

import cz.sellania.mibcm.internal.module.debug.IDebugHandler;
import cz.sellania.mibcm.internal.module.debug.IDebuggable;
import cz.sellania.mibcm.internal.module.protocol.ProtocolController;
import cz.sellania.mibcm.internal.module.protocol.command.AliveCommand;

public class EXlapServiceSessionStability implements Runnable, IDebuggable {

	private IDebugHandler debugHandler;

	/**
	 * With 2, the first 5000 ms without data marks the session unstable and the next one, at 10000
	 * ms, gives up.
	 */
	private final int MAX_UNSTABLE_COUNT = 2;
	private volatile boolean isCanceled = false;
	private final ProtocolController protocolController;
	private int unstableCount = 0;
	/**
	 * Identifies the current watcher, and start does nothing while it is non-null. After the
	 * not-responding exit it stays set, so cancel must run before a new check can begin.
	 */
	private volatile Thread thread;
	private EXlapServiceSessionCallbacks eXlapServiceSessionCallbacks;

	public EXlapServiceSessionStability(ProtocolController protocolController, EXlapServiceSessionCallbacks eXlapServiceSessionCallbacks) {
		this.protocolController = protocolController;
		this.eXlapServiceSessionCallbacks = eXlapServiceSessionCallbacks;

	}

	private void sendAliveCommand() {
		AliveCommand aliveCommand = new AliveCommand(ProtocolController.createId());
		protocolController.makeCommandAsync(aliveCommand);
	}

	/**
	 * Interrupting the sleeping watcher is how data arrival reaches the loop; with no watcher the
	 * call does nothing.
	 */
	public void serverSentAnyData() {
		if (thread != null) {
			thread.interrupt();
		}
	}

	public void startSessionStabilityCheck() {
		if (thread == null) {
			handleDebug("Starting SST instance.");
			isCanceled = false;
			unstableCount = 0;
			thread = new Thread(this, "SST");
			thread.start();
		}
	}

	/**
	 * isCanceled is set before the interrupt so the woken thread skips the stable callback, and
	 * clearing thread lets a later start create a fresh watcher.
	 */
	public void cancel() {
		if (thread != null) {
			isCanceled = true;
			thread.interrupt();
			thread = null;
			handleDebug("Canceling SST because ECT is going down.");
		}
	}

	/**
	 * All three session callbacks are invoked from this loop, so they run on the SST thread.
	 */
	@Override
	public void run() {

		// A watcher replaced after cancel() also ends here, as the restart resets the flag for its successor.
		while (!isCanceled && thread == Thread.currentThread()) {
			try {
				Thread.sleep(5000);
				unstableCount++;
				if (unstableCount == MAX_UNSTABLE_COUNT) {
					serverNotResponding();
					isCanceled = true;
					// Throwing lands in the catch below, where isCanceled now suppresses the
					// stable callback, and the loop then exits.
					throw new InterruptedException("Canceled");
				} else {
					sendAliveCommand();
					// Rechecked because cancel or a restart may have happened while the alive
					// command was queued.
					if (unstableCount == 1 && !isCanceled && thread == Thread.currentThread()) {
						sessionIsUnstable();
					}
				}
			} catch (InterruptedException e) {
				// An interrupt with the count still 0 only restarts the 5000 ms sleep, giving a
				// fresh full round.
				if (unstableCount > 0) {// reflect that exlap server sent any data and connection became stable
					if (!isCanceled && thread == Thread.currentThread()) {
						sessionBecomeStable();
						unstableCount = 0;
					}
				}
			}
		}
	}

	private void serverNotResponding() {
		if (eXlapServiceSessionCallbacks != null) {
			eXlapServiceSessionCallbacks.onExlapServerNotResponding();
		}
	}

	private void sessionIsUnstable() {
		if (eXlapServiceSessionCallbacks != null) {
			eXlapServiceSessionCallbacks.onExlapSessionBecomeUnstable();
		}
	}

	private void sessionBecomeStable() {
		if (eXlapServiceSessionCallbacks != null) {
			eXlapServiceSessionCallbacks.onExlapSessionBecomeStable();
		}
	}

	public static interface EXlapServiceSessionCallbacks {
		void onExlapServerNotResponding();

		void onExlapSessionBecomeUnstable();

		void onExlapSessionBecomeStable();
	}

	@Override
	public void attachDebugHandler(IDebugHandler debugHandler) {
		this.debugHandler = debugHandler;
	}

	private void handleDebug(String message) {
		if (debugHandler != null) {
			String threadName = Thread.currentThread().getName();
			debugHandler.onHandleDebug(threadName + " " + message);
		}
	}

	@SuppressWarnings("unused")
	private void handleInfo(String message) {
		if (debugHandler != null) {
			String threadName = Thread.currentThread().getName();
			debugHandler.onHandleInfo(threadName + " " + message);
		}
	}

	@SuppressWarnings("unused")
	private void handleError(String message) {
		if (debugHandler != null) {
			String threadName = Thread.currentThread().getName();
			debugHandler.onHandleError(threadName + " " + message);
		}
	}

}
