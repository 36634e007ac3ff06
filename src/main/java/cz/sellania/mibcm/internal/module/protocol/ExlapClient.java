package cz.sellania.mibcm.internal.module.protocol;

import android.os.Handler;
import android.util.Log;

import cz.sellania.mibcm.api.common.DataListener;
import cz.sellania.mibcm.data.DataObject;
import cz.sellania.mibcm.data.mib.function.FunctionResultCallback;
import cz.sellania.mibcm.data.mib.function.params.BaseFunctionParams;
import cz.sellania.mibcm.internal.module.Config;
import cz.sellania.mibcm.internal.module.EXlapServiceSessionStability;
import cz.sellania.mibcm.internal.module.EndPointsCallback;
import cz.sellania.mibcm.internal.module.ExlapClientInterface;
import cz.sellania.mibcm.internal.module.ExlapStateListener;
import cz.sellania.mibcm.internal.module.debug.IConnectivityPhaseListener;
import cz.sellania.mibcm.internal.module.debug.IDebugHandler;
import cz.sellania.mibcm.internal.module.debug.IDebuggable;
import cz.sellania.mibcm.internal.module.debug.IExlapCommunicationEventListener;
import cz.sellania.mibcm.internal.module.debug.ModuleConnectionState;
import cz.sellania.mibcm.internal.module.debug.ModuleConnectionStateData;
import cz.sellania.mibcm.internal.module.debug.ModuleStateMonitor;
import cz.sellania.mibcm.internal.module.debug.ModuleStatisticsListener;
import cz.sellania.mibcm.internal.module.protocol.command.AbstractCommand;
import cz.sellania.mibcm.internal.module.protocol.command.DirCommand;
import cz.sellania.mibcm.internal.module.protocol.listener.WriteDataTemplate;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ExlapClient implements ExlapClientInterface, IDebuggable, EXlapServiceSessionStability.EXlapServiceSessionCallbacks {

  /**
   * Also used to recognise calls made from the connectivity thread itself.
   */
  private final String EXLAP_CONNECTIVITY_THREAD = "ECT";

  /* Registered client state listeners */
  private final List<ExlapStateListener> exlapStateListeners = new ArrayList<>();
  /* Internal event listener */
  private InternalModuleEventListener internalModuleEventListener;
  /* Responsible for construct and post created protocol objects */
  private final ProtocolController protocolController;
  /* Responsible for contain actual state and connected listeners */
  private final ModuleStateMonitor moduleStateMonitor = new ModuleStateMonitor();
  /**
   * Read and interrupted from other threads, so it is volatile. It is replaced each time a
   * connectivity thread starts.
   */
  private volatile Thread exlapConnectionthread;
  private ClientThread clientThread;
  /* When it becomes true connectivity thread die completely */
  private volatile boolean terminateCommandWasMade;
  /* Notify about info, error, debug and event state changes */
  private IDebugHandler debugHandler;
  /* Time when TCP connection established */
  private volatile long tcpConnectionEstablished;
  /* Responsible for push message to the client layer */
  private StateSenderManager stateSender;
  private ResponseHandler responseHandler;
  /* Lock which will be held until escape "pause" state */
  private final Object outsideEventLock = new Object();
  /* Heartbeat interval, 2 is default */
  private int heartBeatInterval = Config.HEARTBEAT_SECONDS;
  /* Responsible for check during session if socket is still alive */
  private EXlapServiceSessionStability eXlapServiceSessionStability;
  /* Current used IP address and port */
  private volatile String ip = null;
  /**
   * -1 means no port has been set yet; connect() rejects it.
   */
  private volatile int port = -1;
  /* True while the connectivity thread should wait for an outside event */
  private volatile boolean pause = false;
  /**
   * Closed from other threads to break a blocking read. Each session assigns a new socket.
   */
  private volatile Socket socket = null;
  private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
  private IFunctionCallHandler functionCallHandler;
  private Handler uiHandler;

  public ExlapClient(IFunctionCallHandler functionCallHandler) {
    this.functionCallHandler = functionCallHandler;
    // new Handler() binds to the calling thread's Looper, so the constructor must run on a thread
    // that has one. All UI posts below run there.
    uiHandler = new Handler();
    protocolController = new ProtocolController(this, moduleStateMonitor, functionCallHandler);
    moduleStateMonitor.setState(ModuleConnectionState.NOT_EXIST);
    stateSender = new StateSenderManager(exlapStateListeners);
    Log.d(ExlapClient.class.getSimpleName(), "new instance of ExlapClient created.");
  }

  /**
   * Main function call which internal module client use to invoke function on the gateway side
   *
   * @param baseFunctionParams - as a arguments for list of output data and id
   * @param callback           - it notify based also on the input response id
   */
  public void functionCall(final BaseFunctionParams baseFunctionParams, final FunctionResultCallback callback) {
    protocolController.functionCall(baseFunctionParams, callback);
  }

  /**
   * Sets the write data template and requests the directory listing
   */
  public void generateJavaCode() {
    protocolController.setProtocolTemplates(new WriteDataTemplate(this));
    protocolController.makeCommandAsync(new DirCommand(ProtocolController.createId()));
  }
  /**
   * Main point CM Service internal client use to make asynchronous command
   * they must base on implementation about abstract command, the rest of work is done by
   * protocol controller
   */
  public void makeCommand(AbstractCommand command) {
    protocolController.makeCommandAsync(command);
  }

  /**
   * Provide current inet address
   * @return String
   */
  public String getInetAddress() {
    return ip;
  }

  /**
   * Provide current inet port
   * @return int
   */
  public int getInetPort() {
    return port;
  }

  public void setInternalModuleEventListener(InternalModuleEventListener internalModuleEventListener) {
    this.internalModuleEventListener = internalModuleEventListener;
    stateSender.setInternalModuleEventListener(internalModuleEventListener);
  }

  /**
   * Odpoji se od serveru a zamezi dalsim pokusum o pripojeni
   */
  @Override
  public final synchronized void disconnect() {
    // Clearing pause keeps a terminating thread from parking again. The interrupt also wakes a
    // thread blocked in outsideEventLock.wait(), because wait() throws InterruptedException, so it
    // reaches the cleaning phase and dies.
    pause = false;
    terminateCommandWasMade = true;// bude ukoncen connectivity thread
    interruptEXlapCommunicationThread("USER disconnect() - CWT is not alive so interrupt ECT directly!");
  }

  /**
   * Do complete connection with exlap service
   *
   * @param ip   - where connect to
   * @param port - which port use
   */
  @Override
  public final synchronized void connect(String ip, int port) {
    /* Proove correct arguments */
    if (ip == null || port == -1) {
      handleDebug("CM Connection attempt canceled! Illegal arguments.");
      return;
    }
    this.ip = ip;
    this.port = port;
    // Reset before a thread starts or is interrupted. Otherwise a previous disconnect() would make
    // the thread die without starting the next one.
    terminateCommandWasMade = false;
    if (isExlapConnectionThreadDead()) {
      handleDebug("Creating  EXlap connection thread from connect().");
      createNewConnectionThread();
    } else {
      // A live thread is not replaced directly. Interrupting it ends its session, and its cleaning
      // phase starts the next thread, which connects to the ip and port stored above.
      interruptEXlapCommunicationThread("New connect attempt interrupting ECT.");
    }
  }

  // thread was never created or has already finished
  private boolean isExlapConnectionThreadDead() {
    return exlapConnectionthread == null || exlapConnectionthread.getState() == Thread.State.TERMINATED;
  }

  /**
   * Vytvori novy thread pro komunikaci na rozhrani
   */
  private synchronized void createNewConnectionThread() {
    // The connectivity thread starts its own replacement from its finally block while it is still
    // alive, so the alive check is skipped only when the caller is that thread (matched by the
    // EXLAP_CONNECTIVITY_THREAD name).
    if (exlapConnectionthread != null && exlapConnectionthread.isAlive() &&
        !Thread.currentThread().getName().equals(EXLAP_CONNECTIVITY_THREAD)) {
      handleError("!!! FATAL ERROR !!! - Previous ECT is alive! It seems to be not good.");
    }
    clientThread = new ClientThread();
    exlapConnectionthread = new Thread(clientThread, EXLAP_CONNECTIVITY_THREAD);
    exlapConnectionthread.start();
  }

  /**
   * Add phase listener
   *
   * @param listener IConnectivityPhaseListener
   */
  public void addConnectivityPhaseListener(IConnectivityPhaseListener listener) {
    moduleStateMonitor.addConnectivityPhaseListener(listener);
  }

  /**
   * Remove phase listener
   *
   * @param listener IConnectivityPhaseListener
   */
  public void removeConnectivityPhaseListener(IConnectivityPhaseListener listener) {
    moduleStateMonitor.removeConnectivityPhaseListener(listener);
  }

  /**
   * Add event listener
   *
   * @param listener IExlapCommunicationEventListener
   */
  public void addExlapCommunicationEventListener(IExlapCommunicationEventListener listener) {
    moduleStateMonitor.addExlapCommunicationEventListener(listener);
  }

  /**
   * Remove event listener
   *
   * @param listener IExlapCommunicationEventListener
   */
  public void removeExlapCommunicationEventListener(IExlapCommunicationEventListener listener) {
    moduleStateMonitor.removeExlapCommunicationEventListener(listener);
  }

  /**
   * Add listener which is used for listening if clientThread is connected to the exlap.service.
   * Important thing is that on add method listener will be initially notified so programmer is sure
   * that will not miss any event
   *
   * @param listener ExlapStateListener
   */
  @Override
  public void addExlapClientStateListener(ExlapStateListener listener) {
    if (listener == null) {
      return;
    }
    exlapStateListeners.add(listener);
    ModuleConnectionState moduleState = moduleStateMonitor.getState();
    // The new listener gets the current state at once. READING_FROM_TCP still counts as connecting
    // until the exlap session is established.
    switch (moduleState) {
      case DYING:
      case WAITING_FOR_OUTSIDE_EVENT:
      case WAITING_FOR_NEXT_CONNECT:
      case CLEANING:
      case NOT_EXIST:
        listener.disconnected();
        break;
      case CONNECTING:
      case READING_FROM_TCP:
        listener.connecting();
        break;
      case CONNECTION_WITH_EXLAP_SERVICE_ESTABLISHED:
        listener.connected();
        break;
    }
  }

  /**
   * Remove attached listener
   *
   * @param listener ExlapStateListener
   */
  @Override
  public void removeExlapClientStateListener(ExlapStateListener listener) {
    exlapStateListeners.remove(listener);
  }

  /**
   * Method interrupt exlap reading thread
   */
  public void interruptEXlapCommunicationThread(String reason) {
    // Interrupting alone does not unblock a blocking socket read in Java. Closing the socket makes
    // the pending read fail, which ends the reading loop and runs the cleaning phase.
    if (exlapConnectionthread != null) {
      handleDebug(reason);
      exlapConnectionthread.interrupt();
      if (socket != null && !socket.isClosed()) {
        try {
          socket.close();
        } catch (IOException e) {
          handleError("Closing socket frominterrupt method. " + e.toString());
        }
      }
    }
  }

  /**
   * Add Data listener
   *
   * @param dataListener - which would listen for data subscription
   */
  @Override
  public final void addDataListener(DataListener dataListener) {
    protocolController.subscribeDataListener(dataListener);
  }

  /**
   * Remove Data listener
   *
   * @param dataListener - which subscription would be removed
   */
  @Override
  public final void removeDataListener(DataListener dataListener) {
    protocolController.unSubscribeListener(dataListener);
  }

  /**
   * Vrati hodnotu endpointu v pozadovanem typu
   *
   * @param endpointName to recieve
   * @param clz          of return type
   */
  @Override
  public final DataObject getEndpointValue(String endpointName, Type clz) {
    return protocolController.getEndpointValue(endpointName, clz);
  }

  @Override
  public String getGatewaySwVersion() {
    return protocolController == null ? null : protocolController.getSwVersion();
  }

  @Override
  public String getGatewayHwVersion() {
    return protocolController == null ? null : protocolController.getHwVersion();
  }

  /**
   * Add listener that subscribes for data rate changed event.
   *
   * @param statisticsListener ModuleStatisticsListener
   */
  @Override
  public void addModuleStatisticsListener(ModuleStatisticsListener statisticsListener) {
    moduleStateMonitor.addModuleStatisticsListenerListener(statisticsListener);
  }

  /**
   * Removes listener
   *
   * @param statisticsListener ModuleStatisticsListener
   */
  @Override
  public void removeModuleStatisticsListener(ModuleStatisticsListener statisticsListener) {
    moduleStateMonitor.removeModuleStatisticsListener(statisticsListener);
  }

  /**
   * Request for binded endpoints
   *
   * @param endPointsCallback EndPointsCallback
   */
  @Override
  public void requestForEndpoints(EndPointsCallback endPointsCallback) {
    if (protocolController != null) {
      protocolController.requestForEndpoints(endPointsCallback);
    }
  }

  /**
   * Delivered on the handler thread. The listener is read when the post runs, not when it is
   * queued.
   */
  protected final void postDataRatePerSecondChanged(final float rps) {
    uiHandler.post(new Runnable() {
      @Override
      public void run() {
        if (internalModuleEventListener != null) {
          internalModuleEventListener.onDataRatePerSecondChanged(rps);
        }
      }
    });
  }

  /**
   * When server sent init status through exlap protocol
   */
  public void serverSentInitStatus() {
    stateSender.serverSentInitStatus();
  }

  /**
   * Notify state consumers about unstable connection.
   * Called when the session stability check reports an unstable session.
   */
  protected final void postConnectionUnstable() {
    stateSender.postConnectionUnstable();
  }

  /**
   * Send connected message and mark the connection with exlap service as established.
   */
  public void postConnected() {
    stateSender.postConnected();
    moduleStateMonitor.setState(ModuleConnectionState.CONNECTION_WITH_EXLAP_SERVICE_ESTABLISHED);
  }

  /**
   * Informuj o zahajeni pripojovani
   */
  private void postConnecting() {
    stateSender.postConnecting();
  }

  /**
   * Informuj o ukonceni connectivity threadu
   */
  private void postDisconnected() {
    stateSender.postDisconnected();

  }

  /**
   * Set heartbeat interval
   *
   * @param heartBeatInterval interval between messages which informs that client is still alive
   */
  public final void setHeartBeatInterval(final int heartBeatInterval) {
    this.heartBeatInterval = heartBeatInterval;
  }

  /**
   * Provide heartbeat delay interval
   */
  public final int getHeartBeatInterval() {
    return heartBeatInterval;
  }

  @Override
  public void attachDebugHandler(IDebugHandler debugHandler) {
    this.debugHandler = debugHandler;
    protocolController.attachDebugHandler(debugHandler);
    stateSender.attachDebugHandler(debugHandler);
  }

  @Override
  public void onExlapSessionBecomeUnstable() {
    postConnectionUnstable();
  }

  @Override
  public void onExlapSessionBecomeStable() {
    // Listeners are called directly on the handler thread. Connected is not posted through
    // stateSender here.
    uiHandler.post(new Runnable() {
      @Override
      public void run() {
        for (ExlapStateListener exlapStateListener : exlapStateListeners) {
          exlapStateListener.connected();
        }
      }
    });
  }

  @Override
  public void onExlapServerNotResponding() {
    interruptEXlapCommunicationThread("EXlap server not responding.");
  }

  /**
   * Ends the current session. Its replacement thread then finds pause set and parks in the waiting
   * phase until wakeup() is called.
   */
  public void sleep() {
    synchronized (outsideEventLock) {
      pause = true;
      interruptEXlapCommunicationThread("Wait from outside.");
    }
  }

  public void wakeup() {
    synchronized (outsideEventLock) {
      pause = false;
      // Exactly one thread is expected to wait on this lock. The while loop in run() re-checks
      // pause after every wake-up.
      outsideEventLock.notify();
    }
  }

  public boolean isPaused() {
    return pause;
  }

  private boolean isStateConnectionWithExlapEstablished() {
    return moduleStateMonitor.getState() == ModuleConnectionState.CONNECTION_WITH_EXLAP_SERVICE_ESTABLISHED;
  }

  /**
   * Forward a raw exlap protocol message to the debug handler
   *
   * @param string String
   */
  private void handleExlapMessage(final String string) {
    if (debugHandler != null) {
      debugHandler.exlapProtocolMessage(Thread.currentThread().getName() +
          " Reading : " + dateFormat.format(new Date()).toString() +
          " " + string, null);
    }
  }

  private String getStackTraceAsString(Exception e) {
    final StringWriter sw = new StringWriter();
    final PrintWriter pw = new PrintWriter(sw);
    e.printStackTrace(pw);
    return sw.toString();
  }

  public final void serverSentAnyData() {
    // Valid only after a connecting phase has created the session stability checker; before that
    // the field is null.
    eXlapServiceSessionStability.serverSentAnyData();
  }

  @Override
  public void release() {
  }

  public void setCredentials(String login, String password) {
    protocolController.setCredentials(login, password);
  }

  /**
   * Handle debug comments
   *
   * @param debugMessage String
   */
  private void handleDebug(final String debugMessage) {
    if (debugHandler != null) {
      final String message = Thread.currentThread().getName() + " " + debugMessage;
      debugHandler.onHandleDebug(message);
      Log.d(ExlapClient.class.getSimpleName(), message);
    }
  }

  /**
   * Handle info comments
   *
   * @param infoMessage String
   */
  private void handleInfo(final String infoMessage) {
    if (debugHandler != null) {
      debugHandler.onHandleInfo(Thread.currentThread().getName() + " " + infoMessage);
    }
  }

  /**
   * Handle error comments
   *
   * @param errorMessage String
   */
  private void handleError(final String errorMessage) {
    if (debugHandler != null) {
      final String message = Thread.currentThread().getName() + " " + errorMessage;
      debugHandler.onHandleError(message);
      Log.d(ExlapClient.class.getSimpleName(), message);
    }
  }

  /**
   * One run covers one session: optional wait for an outside event, connect, read until failure or
   * interrupt, clean up, then either start the next thread or die.
   */
  public class ClientThread implements Runnable {
    private BufferedReader socketBufferedReader;
    private BufferedWriter socketBufferedWriter;

    @Override
    public void run() {
      try {
        /*** PHASE waitForOutsideEvent */
        if (pause) {
          synchronized (outsideEventLock) {
            // Loops on pause so that a wake-up while pause is still true parks the thread again.
            // Each pass re-posts a delayed disconnected state.
            while (pause) {
              stateSender.postDisconnectedDelayed();
              handleDebug("Phase waiting for event from outside.");
              moduleStateMonitor.setState(ModuleConnectionState.WAITING_FOR_OUTSIDE_EVENT);
              outsideEventLock.wait();
            }
          }
        }
        /*** PHASE connecting */
        moduleStateMonitor.setState(ModuleConnectionState.CONNECTING, new ModuleConnectionStateData(ip, port));

        handleDebug("Phase connecting: " + ip + ":" + port);

        postConnecting();
        // vychozi timeout pro socket read je 0, coz je "infinity".
        InetSocketAddress inetSocketAddress = new InetSocketAddress(ip, port);
        socket = new Socket();
        // Read timeout of 10000 ms: if the server sends nothing for 10 s, the read throws
        // SocketTimeoutException and the session is restarted. The connect timeout below is 1000
        // ms.
        socket.setSoTimeout(10000);
        // SO_REUSEADDR only has effect when set before bind(). bind(null) picks an ephemeral local
        // port.
        socket.setReuseAddress(true);
        socket.bind(null);
        socket.connect(inetSocketAddress, 1000);

        socketBufferedWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
        socketBufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"), 8192);
        // set buffer writer to controller for write commands
        protocolController.setSocketBufferWriter(socketBufferedWriter);
        protocolController.createNewCommandWriterThread();
        responseHandler = new ResponseHandler(protocolController);
        responseHandler.attachDebugHandler(debugHandler);

        eXlapServiceSessionStability = new EXlapServiceSessionStability(protocolController, ExlapClient.this);
        eXlapServiceSessionStability.attachDebugHandler(debugHandler);
        eXlapServiceSessionStability.startSessionStabilityCheck();


        /*** PHASE reading */
        moduleStateMonitor.setState(ModuleConnectionState.READING_FROM_TCP);
        // Start time for the 10 s handshake deadline checked in the reading loop.
        tcpConnectionEstablished = System.currentTimeMillis();
        handleDebug("Phase reading - tcp established time: " + tcpConnectionEstablished);

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xpp = factory.newPullParser();
        xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        xpp.setInput(socketBufferedReader);
        while (xpp.next() != XmlPullParser.END_DOCUMENT) {
          // Interruption is noticed only after next() returns an event. A blocked read is ended by
          // closing the socket.
          if (Thread.currentThread().isInterrupted() || socket.isClosed()) {
            break;
          }
          try {
            switch (xpp.getEventType()) {
              case XmlPullParser.START_TAG:
                /** 1.0 exlapstatement acts as root element */
                final String tag = xpp.getName();
                // The root element is only passed through, so its children are read as separate
                // events. The break leaves the switch, not the loop.
                if (tag.matches("ExlapStatement")) {
                  break;
                }
                /** 1.1 handle RSP tag */
                if (tag.matches("Rsp")) {
                  responseHandler.readResponse(xpp);
                  /** 1.2 handle DAT data tag */
                } else if (tag.matches("Dat")) {
                  responseHandler.readData(xpp);
                } else if (tag.matches("Status")) {
                  responseHandler.readStatus(xpp);
                } else {
                  /** 1.3 skip unknown tag */
                  ResponseHandler.skip(xpp);
                  handleDebug("Skipped tag: " + tag);
                }
                // Handshake deadline: if 10000 ms after TCP setup the state is still not
                // established, the session is torn down and retried. This is only evaluated when a
                // non-root start tag arrives. For example, a tag read at 12000 ms without an
                // established state triggers the interrupt.
                if ((System.currentTimeMillis() - tcpConnectionEstablished) > 10000 && !isStateConnectionWithExlapEstablished()) {
                  interruptEXlapCommunicationThread("Connection with exlap has not been established after 10s.");
                }
                break;
            }
          } catch (IllegalArgumentException e) {
            /** 2. Handle bad tag */
            handleError("Bad TAG: " + e.getMessage());
            handleError(getStackTraceAsString(e));
          } catch (XmlPullParserException e) {
            /** 3. Handle bad xml format */
            handleError("XmlPullParserException error " + e.getMessage());
            handleError("XmlPullParserException error " + String.valueOf(e.getDetail()));
            handleError("XmlPullParserException  getColumnNumber:" + e.getColumnNumber());
            handleError("XmlPullParserException  getLineNumber:" + e.getLineNumber());
            handleError(getStackTraceAsString(e));
          } catch (SocketTimeoutException e) {
            /** 3. Handle read timeout exception */
            handleError("SOCKET_TIMEOUT_EXCEPTION Breaking reading loop " + e);
            handleError(getStackTraceAsString(e));
            break;
          } catch (IOException e) {
            /** 3. Handle connection lost exception*/
            handleError("IO_EXCEPTION Breaking reading loop " + e);
            handleError(getStackTraceAsString(e));
            break;
          } catch (Exception e) {
            /** 3. Handle general exception*/
            handleError("EXCEPTION Breaking reading loop " + e);
            handleError(getStackTraceAsString(e));
            Log.e(ExlapClient.class.getSimpleName(), "exception", e);
            break;
          }
        }
      }/** Handle socket timeout*/
      catch (SocketTimeoutException e) {
        handleError(" " + e.toString());
        handleError(getStackTraceAsString(e));
      } catch (InterruptedException e) {
        handleError(e.toString());
        handleError(getStackTraceAsString(e));
      } catch (Exception e) {
        handleError(" " + e.toString());
        handleError(getStackTraceAsString(e));
      } finally {
        /*** PHASE cleaning */
        handleDebug("Phase cleaning");
        moduleStateMonitor.setState(ModuleConnectionState.CLEANING);
        // Cancel session stability check
        handleDebug("Canceling SST.");
        if (eXlapServiceSessionStability != null) {
          eXlapServiceSessionStability.cancel();
        }
        try {
          // zamezi pristup threadu pro odesilani prikazu
          protocolController.setSocketBufferWriter(null);
          // Capabilities are cleared so the next session starts without the previous server's
          // values.
          protocolController.setCapabilities(null); // clear for next use
          if (socketBufferedWriter != null) {
            try {
              socketBufferedWriter.flush();
              socketBufferedWriter.close();
            } catch (IOException e) {
              handleError(e.toString());
            }
          }
          if (socketBufferedReader != null) {
            socketBufferedReader.close();
          }
          if (socket != null && !socket.isClosed()) {
            socket.close();
          }
        } catch (Exception e) {
          handleError(e.toString());
        }
        // ukonci samostatny thread, ktery posila data na rozhrani
        try {
          // Waits for the command writer thread to end before disconnected is posted, so no
          // command is written after clients are told of the disconnect.
          protocolController.interruptAndWaitForCommandWriterThread();
        } catch (InterruptedException e) {
          handleError("Interrupt when waiting (join) for end of CWT.");
        }
        handleDebug("Sending disconnect to clients.");

        postDisconnected();
        // Called after disconnected is posted, on every session end, including reconnects.
        functionCallHandler.invalidate();

        // Reconnect rule: unless disconnect() was called, another connectivity thread is always
        // started. It waits 5 s first only when more than one disconnect has been counted;
        // otherwise it reconnects at once.
        if (!terminateCommandWasMade) {
          if (stateSender.getDisconnectCount() > 1) {
            try {
              handleDebug("Next connection attempt for 5s.");
              handleDebug("Phase sleeping 5s");
              moduleStateMonitor.setState(ModuleConnectionState.WAITING_FOR_NEXT_CONNECT);
              // An interrupt here only cuts the 5000 ms wait short. The new thread is still
              // created below unless terminateCommandWasMade is set.
              Thread.sleep(5 * 1000);
            } catch (InterruptedException e) {
              handleDebug("Interrupted when waiting to create new connection (new ECT).");
            }
          } else {
            handleDebug("Samsung micro reconnect detected!");
          }
        } else {
          handleDebug("ByCommand was received. Skipping next connection attempt. Thread is dying.");
          // The thread dies without a replacement. Clients get a delayed disconnected state on top
          // of the one posted above.
          stateSender.postDisconnectedDelayed();
        }

        /*** PHASE dying  */
        handleDebug("Phase dying.");
        moduleStateMonitor.setState(ModuleConnectionState.DYING);

        // Decided under the client's lock, so a connect() made while the old thread was alive
        // takes effect here, and one made after it finds the thread gone and starts its own.
        synchronized (ExlapClient.this) {
          if (!terminateCommandWasMade) {
            createNewConnectionThread();
          } else {
            exlapConnectionthread = null;
          }
        }
      }
    }
  }


}
