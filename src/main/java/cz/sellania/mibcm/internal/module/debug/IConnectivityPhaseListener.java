package cz.sellania.mibcm.internal.module.debug;

/**
 * Listener for <i>Connection</i> state changes.
 */
public interface IConnectivityPhaseListener {
  void onPhaseNotExist();

  // trying to connect
  void onPhaseConnecting(ModuleConnectionStateData phaseData);

  // reading from socket input stream
  void onPhaseReadingFromTCP();

  // waiting for module to be brought down
  void onPhaseCleaning();

  // waiting for next connecting. This is in case we failed to connect to previous address.
  void onPhaseWaitingForNextConnect();

  // waiting for wfi change state
  void onPhaseWaitingForWifiCHangeState();

  // somebody killed the device. be ready for null pointer exceptions
  void onPhaseDying();

  // protocol proceeding - requesting data from module
  void onPhaseConnectionWithExlapServiceEstablished();
}
