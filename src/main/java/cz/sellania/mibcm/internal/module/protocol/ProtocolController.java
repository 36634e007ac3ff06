/*
 * Runs one client session of an XML message protocol over a socket writer. Commands are queued by
 * makeCommandAsync, and a dedicated writer thread (run) serializes each one, writes it and records
 * it in sentCommands by id. The reader side calls the EnvelopeListener methods for responses, DAT
 * data and status envelopes. An INIT status queues the protocol and heartbeat commands; the
 * protocol response then either starts a challenge/response authentication or marks the client
 * connected and resubscribes every stored DataListener. Responses are matched to sent commands by
 * id to drive function callbacks, timeouts and monitor events, and DIR and INTERFACE responses
 * build the endpoint map given to EndPointsCallback.
 */
package cz.sellania.mibcm.internal.module.protocol;

import android.os.Handler;
import android.util.Xml;

import cz.sellania.mibcm.api.common.DataListener;
import cz.sellania.mibcm.api.common.Endpoint;
import cz.sellania.mibcm.data.DataObject;
import cz.sellania.mibcm.data.mib.function.FunctionResultCallback;
import cz.sellania.mibcm.data.mib.function.params.BaseFunctionParams;
import cz.sellania.mibcm.internal.module.Config;
import cz.sellania.mibcm.internal.module.EndPointsCallback;
import cz.sellania.mibcm.internal.module.debug.CommunicationEvents;
import cz.sellania.mibcm.internal.module.debug.IDebugHandler;
import cz.sellania.mibcm.internal.module.debug.IDebuggable;
import cz.sellania.mibcm.internal.module.debug.ModuleStateMonitor;
import cz.sellania.mibcm.internal.module.debug.StatisticsData;
import cz.sellania.mibcm.internal.module.protocol.command.AbstractCommand;
import cz.sellania.mibcm.internal.module.protocol.command.AliveCommand;
import cz.sellania.mibcm.internal.module.protocol.command.AuthenticateCommand;
import cz.sellania.mibcm.internal.module.protocol.command.ByeCommand;
import cz.sellania.mibcm.internal.module.protocol.command.CallCommand;
import cz.sellania.mibcm.internal.module.protocol.command.DirCommand;
import cz.sellania.mibcm.internal.module.protocol.command.GetCommand;
import cz.sellania.mibcm.internal.module.protocol.command.HeartbeatCommand;
import cz.sellania.mibcm.internal.module.protocol.command.InterfaceCommand;
import cz.sellania.mibcm.internal.module.protocol.command.ProtocolCommand;
import cz.sellania.mibcm.internal.module.protocol.command.SubscribeCommand;
import cz.sellania.mibcm.internal.module.protocol.command.UnsubscribeCommand;
import cz.sellania.mibcm.internal.module.protocol.data.ObjectValue;
import cz.sellania.mibcm.internal.module.protocol.interfaces.EnvelopeListener;
import cz.sellania.mibcm.internal.module.protocol.listener.IProtocolTemplate;
import cz.sellania.mibcm.internal.module.protocol.response.BaseResponse;
import cz.sellania.mibcm.internal.module.protocol.response.ChallengeResponse;
import cz.sellania.mibcm.internal.module.protocol.response.DatResponse;
import cz.sellania.mibcm.internal.module.protocol.response.DirResponse;
import cz.sellania.mibcm.internal.module.protocol.response.FunctionResponse;
import cz.sellania.mibcm.internal.module.protocol.response.GetResponse;
import cz.sellania.mibcm.internal.module.protocol.response.InterfaceResponse;
import cz.sellania.mibcm.internal.module.protocol.response.ProtocolResponse;
import cz.sellania.mibcm.internal.module.protocol.response.Status;
import cz.sellania.mibcm.internal.module.protocol.response.common.Capabilities;
import cz.sellania.mibcm.internal.module.protocol.response.common.MatchUrl;

import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import org.xmlpull.v1.XmlSerializer;

/**
 * Protocol Controller is managing comunications between client and the EXLAP server.
 *
 */
public class ProtocolController implements EnvelopeListener, IDebuggable, Runnable {

    /**
     * SimpleDateFormat is not thread-safe and this instance is static, so handleExlapMessage
     * formats only while holding its lock.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Static, so ids are unique across all controller instances in the process. Values start at
     * 100 and serve both as command ids and as subscription ids.
     */
    private static AtomicLong reqId = new AtomicLong(100);

    /**
     * Receives typed responses from handleResponse; when it is null, responses are simply not
     * forwarded.
     */
    private IProtocolTemplate protocolTemplates;


    private final ExlapClient client;
    private final String COMMAND_WRITER_THREAD_NAME = "CWT";
    private Thread commandWriterThread;
    private final ModuleStateMonitor moduleStateMonitor;
    private final IFunctionCallHandler functionCallHandler;

    /**
     * Keyed by URL, so only one listener per URL receives DAT data. Insertion order sets the order
     * in which listeners are resubscribed after connecting.
     */
    private LinkedHashMap<String, DataListener> listeners = new LinkedHashMap<>();
    /**
     * Holds the subscribe command id per listener, so unSubscribeListener can send the unsubscribe
     * with the same id the subscribe used.
     */
    private LinkedHashMap<DataListener, Long> listenersIds = new LinkedHashMap<>();

    /**
     * Holds written commands awaiting a response, keyed by id. It is concurrent because the writer
     * thread adds, the reader thread removes and checkWhetherCommandTimeout iterates.
     */
    private final ConcurrentHashMap<Long, AbstractCommand> sentCommands = new ConcurrentHashMap<>();
    /**
     * Unbounded hand-off between any thread calling makeCommandAsync and the single writer thread.
     */
    private final LinkedBlockingQueue<AbstractCommand> commandsQueue = new LinkedBlockingQueue<>();

    /**
     * Start time of the current DAT averaging window; 0 means no window has been opened yet.
     */
    private long lastDatReceived = 0;
    private long datCount = 0;
    private int rspCount = 0;
    private int statusCount = 0;

    private String user = null;
    private String password = null;
    /**
     * volatile so the writer thread's loop sees a cancel set from another thread.
     */
    private volatile boolean cancelCommandWritterTrhread = false;
    private volatile BufferedWriter bufferedWriter;
    /**
     * Shared by the writer thread and by getEndpointValue on the caller's thread, so every use
     * synchronizes on it to keep the XML output from interleaving.
     */
    private XmlSerializer serializer = Xml.newSerializer();
    private CarDeserializer carDeserializer;

    private Capabilities capabilities;

    private List<InterfaceResponse> receivedInterfaceResponses = new ArrayList<>();
    private LinkedHashMap<String, Endpoint> endpoints = new LinkedHashMap<>();
    /**
     * Maps each InterfaceCommand id to the URL it asked about, so an interface response can be
     * tied back to the requested URL.
     */
    private Map<Long, String> dirRequstsUrls = new LinkedHashMap<>();
    private EndPointsCallback endPointsCallback;
    private IDebugHandler debugHandler;
    /**
     * Monitor that getEndpointValue waits on; responseEnvelopeReceived notifies it when the
     * GetResponse carrying lockId arrives.
     */
    private final Object lock = new Object();
    /**
     * Id of the latest synchronous GET; only a response with this id is stored in getResponse.
     */
    private long lockId;
    private GetResponse getResponse;
    /**
     * Bound to the Looper of the thread that built the controller; DAT callbacks to listeners run
     * on that thread.
     */
    private final Handler handler;
    /**
     * Forwards the response to the template callback for its runtime type, with the first matching
     * instanceof winning. Types not listed, such as GetResponse, get no call.
     */
    private void handleResponse(BaseResponse response) {
        if (protocolTemplates != null) {
            if (response instanceof DirResponse) {
                DirResponse dirResponse = (DirResponse) response;
                protocolTemplates.onDirResponseReceived(dirResponse);
            } else if (response instanceof InterfaceResponse) {
                InterfaceResponse interfaceResponse = (InterfaceResponse) response;
                protocolTemplates.onInterfaceResponseReceived(interfaceResponse);
            } else if (response instanceof ChallengeResponse) {
                ChallengeResponse challengeResponse = (ChallengeResponse) response;
                protocolTemplates.onChallengeResponseReceived(challengeResponse);
            } else if (response instanceof ProtocolResponse) {
                ProtocolResponse protocolResponse = (ProtocolResponse) response;
                protocolTemplates.onProtocolResponseReceived(protocolResponse);
            } else if (response instanceof FunctionResponse) {
                FunctionResponse functionResponse = (FunctionResponse) response;
                protocolTemplates.onFunctionResponseReceived(functionResponse);
            }
        }
    }

    public ProtocolController(ExlapClient exlapClient, ModuleStateMonitor moduleStateMonitor, IFunctionCallHandler functionCallHandler) {
        this.client = exlapClient;
        // new Handler() needs a Looper on the calling thread, so the controller must be
        // constructed on such a thread.
        handler = new Handler();
        carDeserializer = new CarDeserializer();
        this.moduleStateMonitor = moduleStateMonitor;
        this.functionCallHandler = functionCallHandler;
    }

    /**
     * přiřadím protokol umožnující volání šablon z objektů volajících protokol controller instanci
     */
    public void setProtocolTemplates(IProtocolTemplate protocolTemplates) {
        this.protocolTemplates = protocolTemplates;
    }


    /**
     * Vraci SW cast verze, tj. vse za prvni teckou.
     */
    public String getSwVersion() {
        String version = getVersion();
        // Example: a version of "12.34567" (8 characters) yields "34567".
        return version == null ? null :version.substring(version.indexOf(".")+1, version.length());
    }

    /**
     * Vraci verzi z capabilities, pokud ma 8 znaku a obsahuje tecku, jinak null.
     */
    private String getVersion(){
        // The version counts only if it is exactly 8 characters and has a dot; otherwise both
        // getters return null.
        if(capabilities !=null){
            String version = capabilities.getVersion();
            if(version.length() == 8 && version.contains(".")){
                return version;
            }
        }
        return null;
    }



    /**
     * Vraci HW cast verze, tj. vse pred prvni teckou.
     */
    public String getHwVersion() {
        String version = getVersion();
        // Example: a version of "12.34567" yields "12".
        return version == null ? null : version.substring(0, version.indexOf("."));
    }

    public void createNewCommandWriterThread() {
        // A still-running previous thread is only reported; a second thread is started anyway.
        if (commandWriterThread != null && commandWriterThread.isAlive())
            handleError("!!! FATAL ERROR !!! - Previous CWT is alive! It seems to not good.");

        // Reset before starting, otherwise a flag left by interruptAndWaitForCommandWriterThread
        // would end the new loop at once.
        cancelCommandWritterTrhread = false;
        commandWriterThread = new Thread(this, COMMAND_WRITER_THREAD_NAME);
        commandWriterThread.start();
    }

    /**
     * The flag alone cannot wake a thread blocked in take(), so the interrupt is also needed.
     * join() returns only after run() has cleared the queues and endpoint maps. An interrupt of the
     * caller (a connect() right after disconnect()) does not end the wait, or the old thread could
     * clear the next session's queues and cancel flag; it is thrown once the thread has ended, as
     * join() would have thrown it, so the caller's interrupt flag and retry pause stay as they were.
     */
    public void interruptAndWaitForCommandWriterThread() throws InterruptedException {
        cancelCommandWritterTrhread = true;
        if (commandWriterThread != null) {
            handleDebug("Interrupting CWT because ECT is going down.");
            commandWriterThread.interrupt();
            handleDebug("Waiting for CWT end.");
            boolean interrupted = false;
            while (commandWriterThread.isAlive()) {
                try {
                    commandWriterThread.join();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                throw new InterruptedException();
            }
        }

    }

    public boolean isAlive() {
        if (commandWriterThread != null) {
            return commandWriterThread.isAlive();
        }
        return false;
    }

    /**
     * Returns the next command id and increments the counter.
     */
    public static long createId() {
        // getAndIncrement returns the value before incrementing, so the first id is 100, then 101.
        return reqId.getAndIncrement();
    }


    @Override
    public void run() {
        AbstractCommand command;
        while (!Thread.currentThread().isInterrupted() && !cancelCommandWritterTrhread) {
            try {
                // Blocks until a command arrives; only an interrupt can wake it, which is why
                // cancel also interrupts.
                command = commandsQueue.take();
                handleDebug("reading  command from queue: " +  command);
                if (command != null) {
                    writeCommandToNetworkStream(bufferedWriter, command);
                    command.setSentCommandTime(System.currentTimeMillis());
                    inspectClientsCommand(command);
                    sentCommands.put(command.getId(), command);
                }
            } catch (InterruptedException e) {
                // Reached both from take() and from the 50 ms pause inside the write, so
                // interrupting during a write also ends the thread.
                cancelCommandWritterTrhread = true;
                break;
            }
        }
        // After the loop ends, queued and unanswered commands of the ended session are discarded.
        // Endpoint data is also cleared, so requestForEndpoints will query the server again.
        handleDebug("Clearing stacked previous commands in queues!");
        commandsQueue.clear();
        sentCommands.clear();
        endpoints.clear();
        dirRequstsUrls.clear();
        handleDebug(" done run method.");
    }

    /**
     * Emits the specific event for known command types, then CLIENT_SENT_ANY_COMMAND for every
     * command. For AuthenticateCommand, phaseResponse() selects the credentials step over the
     * challenge request.
     */
    private void inspectClientsCommand(AbstractCommand command) {
        if (command instanceof HeartbeatCommand)
            moduleStateMonitor.event(CommunicationEvents.CLIENT_SENT_HEARTBEAT_COMMAND);
        else if (command instanceof ProtocolCommand)
            moduleStateMonitor.event(CommunicationEvents.CLIENT_SENT_PROTOCOL_COMMAND);
        else if (command instanceof AuthenticateCommand) {
            if (((AuthenticateCommand) command).phaseResponse()) {
                moduleStateMonitor.event(CommunicationEvents.CLIENT_SENT_AUTH_RESPONSE_COMMAND);
            } else
                moduleStateMonitor.event(CommunicationEvents.CLIENT_SENT_AUTH_CHALLENGE_COMMAND);
        } else if (command instanceof ByeCommand)
            moduleStateMonitor.event(CommunicationEvents.CLIENT_SENT_BYE_COMMAND);
        else if (command instanceof AliveCommand)
            moduleStateMonitor.event(CommunicationEvents.CLIENT_SENT_ALIVE_COMMAND);

        moduleStateMonitor.event(CommunicationEvents.CLIENT_SENT_ANY_COMMAND);
    }

    /**
     * This String overload is used for batched interface commands and writes on the caller's
     * thread, bypassing the queue. Those commands never enter sentCommands; their responses are
     * matched through dirRequstsUrls instead. A null writer or null text, for example from
     * makeInterfaceCommandAsOneString, does nothing.
     */
    private void writeCommandToNetworkStream(BufferedWriter bufferedWriter, String command) {
        if (bufferedWriter == null || command == null) {
            return;
        }
        try {
            handleDebug("Writing string command: "+command);
            bufferedWriter.write(command);
            bufferedWriter.flush();

            handleDebug("Buffer for command " + command + " flushed.");
            handleExlapMessage(command);

        } catch (IOException e) {
            // The failure is only reported; the text is not retried.
            handleError("Error when writing command to stream.");
        }
    }


    /**
     * Serializes under the serializer lock, then writes and flushes. A null serialization marks
     * the command as failed and writes nothing. With a null writer the command is left unmarked,
     * and run() still registers it in sentCommands.
     */
    private void writeCommandToNetworkStream(BufferedWriter bufferedWriter, AbstractCommand command) throws InterruptedException {

        try {
            final String commandString;
            synchronized (serializer) {
                commandString = command.asString(serializer);
            }
            if (commandString == null) {
                command.setStatusError();
                return;
            }

            if (bufferedWriter != null) {

                try {
                    // A fixed 50 ms pause before each write spaces consecutive commands at least
                    // 50 ms apart. Rethrowing lets run() end on interrupt.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    throw (e);
                }

                bufferedWriter.write(commandString);
                bufferedWriter.flush();

                // Marked sent only after the flush succeeded; an IOException instead marks it
                // failed below.
                command.setStatusSent();

                handleExlapMessage(commandString);

            }

        } catch (IOException e) {
            handleError("Error when writing command to stream.");
            command.setStatusError();
        }

    }

    /**
     * Zaradi volani funkce do fronty prikazu a zaregistruje callback pro jeho vysledek.
     */
    public void functionCall(BaseFunctionParams params,FunctionResultCallback callback) {
        CallCommand command = new CallCommand(params);
        // The callback is registered before queuing, so even a fast response finds it under the
        // command id.
        functionCallHandler.addFunctionResultCallback(command.getId(),callback);
        makeCommandAsync(command);
    }

    public void generateDataCatalogue() {
    }

    @Override
    public void responseEnvelopeReceived(BaseResponse response) {
        // Runs on the reader thread. Order: template dispatch, endpoint building, activity notice,
        // waking a synchronous GET, then matching to the sent command.
        rspCount++;

        handleResponse(response);
        createEndpoints(response);

        client.serverSentAnyData();
        // getResponse is assigned before notify, so the thread waiting in getEndpointValue sees it
        // once it wakes.
        if (response.getId() == lockId) {
            if (response instanceof GetResponse) {
                getResponse = (GetResponse) response;
                synchronized (lock) {
                    lock.notify();
                }
            }

        }
        // remove() lets each response resolve its command at most once. resolveFunctionCall is
        // called even when no command matched.
        final AbstractCommand command = sentCommands.remove(response.getId());
        functionCallHandler.resolveFunctionCall(command, response);

        if (command == null) {
            return;
        }
        try {
            command.setResponseCommandTime(System.currentTimeMillis());
            inspectCommandBasedOnResponse(command);


            // A late answer to the protocol or authenticate command ends the connection instead of
            // continuing the handshake.
            if (command.isCommandTimeout()) {
                if (command instanceof ProtocolCommand || command instanceof AuthenticateCommand) {
                    client.interruptEXlapCommunicationThread("Command timeout! " + command.toString());
                    return;
                }
            }


            // CallCommand results are already delivered by resolveFunctionCall above, so nothing
            // more happens here.
            if (command instanceof CallCommand) {

            } else {
                if (command instanceof ProtocolCommand) {
                    // The response to a ProtocolCommand is cast to ProtocolResponse; the stored
                    // capabilities feed getHwVersion and getSwVersion.
                    capabilities = ((ProtocolResponse) response).getCapabilities();

                    if (((ProtocolResponse) response).getCapabilities().getSupports().hasAuthenticate()) {

                        // The server requires login. This first AuthenticateCommand has no
                        // credentials and asks for a challenge; the ChallengeResponse branch below
                        // sends the second step.
                        makeCommandAsync(new AuthenticateCommand(createId()));

                    } else {
                        // Without authentication the session counts as connected now. Each stored
                        // listener is resubscribed with a new id, which replaces its entries in
                        // both maps.
                        client.postConnected();

                        for (DataListener listener : listeners.values()) {
                            subscribeDataListener(listener);
                        }

                    }

                } else if (command instanceof AuthenticateCommand) {
                    // Only the step carrying credentials completes login; the challenge step's
                    // answer is handled by the ChallengeResponse branch.
                    if (((AuthenticateCommand) command).phaseResponse()) {
                        if (response.getStatus() == BaseResponse.STATUS_OK) {
                            moduleStateMonitor.event(CommunicationEvents.SERVER_SENT_RESPONSE_ON_AUTH_RESPONSE_COMMAND);
                            client.postConnected();
                            for (DataListener listener : listeners.values()) {
                                subscribeDataListener(listener);
                            }
                        } else
                            handleDebug("Authentization failed. Reason server sent status: " + command.getResponse().getStatus());

                    }

                }
            }

            // Second login step: the server's nonce is sent back together with credentials.
            if (response instanceof ChallengeResponse) {
                moduleStateMonitor.event(CommunicationEvents.SERVER_SENT_RESPONSE_ON_AUTH_CHALLENGE_COMMAND);
                // Credentials from setCredentials are used only when both are non-null; otherwise
                // they come from a Key object.
                if (user != null && password != null) {
                    makeCommandAsync(new AuthenticateCommand(createId(), user, password, ((ChallengeResponse) response).getNonce()));
                } else {
                    //Without credentials set via setCredentials, default ones from the key are used
                    Key key = new Key(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
                    // These locals shadow the fields, which stay null, so later challenges take
                    // this branch again.
                    String user = key.getUser();
                    String password = key.getPassword();
                    handleDebug("Authenticate by: user:"+user);
                    makeCommandAsync(new AuthenticateCommand(createId(), user, password, ((ChallengeResponse) response).getNonce()));
                }
            }


        } catch (Exception e) {
            // Any exception, including a ClassCastException from the casts above, is only
            // reported, and handling of that response stops.
            handleError(e.getMessage());
        }

    }

    private void inspectCommandBasedOnResponse(AbstractCommand command) {
        // SERVER_SENT_ANY_RESPONSE is emitted for every matched command, before the type-specific
        // event.
        moduleStateMonitor.event(CommunicationEvents.SERVER_SENT_ANY_RESPONSE);
        if (command instanceof HeartbeatCommand)
            moduleStateMonitor.event(CommunicationEvents.SERVER_SENT_RESPONSE_ON_HEARTBEAT_COMMAND);
        else if (command instanceof AliveCommand)
            moduleStateMonitor.event(CommunicationEvents.SERVER_SENT_RESPONSE_ON_ALIVE_COMMAND);
        else if (command instanceof ProtocolCommand)
            moduleStateMonitor.event(CommunicationEvents.SERVER_SENT_RESPONSE_ON_PROTOCOL_COMMAND);
        else if (command instanceof ByeCommand) {
            moduleStateMonitor.event(CommunicationEvents.SERVER_SENT_RESPONSE_BYE_COMMAND);
        }
    }

    
    @Override
    public void checkWhetherCommandTimeout() {
        for (AbstractCommand command : sentCommands.values()) {

            if (System.currentTimeMillis() - command.getSentCommandTime() > AbstractCommand.TIMEOUT_LIMIT) {
                sentCommands.remove(command.getId());

                if (command instanceof ProtocolCommand || command instanceof AuthenticateCommand) {
                    client.interruptEXlapCommunicationThread("Command timeout! " + command.toString() + " any response received.");
                    return;
                }
            }
        }
    }
    
    @Override
    public void datEnvelopeReceived(final DatResponse response) {
        measureRps();
        client.serverSentAnyData();
        final DataListener listener = listeners.get(response.getUrl());
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener.getType().equals(ObjectValue.class))

                        listener.dataReceived(response.getData());
                    else
                        listener.dataReceived(carDeserializer.deserialize(response.getData(), listener.getType()));
                }
            });
        }
    }


    /**
     * Meri pocet prijatych DAT zprav za sekundu (pocita se po kazdych 5 zpravach) a po kazde DAT
     * zprave preda pocty prijatych DAT, RSP a STATUS zprav posluchacum statistik.
     */
    private void measureRps() {
        // With RPS_AVG_COUNT as N, a window opens whenever datCount % N == 1. Example for N = 5:
        // counts 1, 6, 11 and so on. The rate is N*1000 divided by the elapsed ms, so 5 messages
        // over 250 ms gives 20 per second. The first window only records its start time.
        if (datCount % Config.RPS_AVG_COUNT == 1) {
            if (lastDatReceived != 0) {

                long timeSinceLast5 = System.currentTimeMillis() - lastDatReceived;

                float dataCountPerSecond = (Config.RPS_AVG_COUNT * 1000f) / timeSinceLast5;
                client.postDataRatePerSecondChanged(dataCountPerSecond);
            }
            lastDatReceived = System.currentTimeMillis();
        }
        datCount++;
        // A statistics snapshot with all three counters is sent on every DAT message.
        StatisticsData statisticsData = new StatisticsData();
        statisticsData.setDataCount((int) datCount);
        statisticsData.setRspCount(rspCount);
        statisticsData.setStatusCount(statusCount);
        moduleStateMonitor.sendStatisticsData(statisticsData);
    }



    @Override
    public void statusEnvelopeReceived(Status status) {
        // Every status counts as server activity, and SERVER_SENT_ANY_STATUS follows the specific
        // event.
        statusCount++;
        client.serverSentAnyData();
        switch (status.getStatus()) {
            case Status.STATUS_ALIVE: // alive
                moduleStateMonitor.event(CommunicationEvents.SERVER_SENT_ALIVE_STATUS);
                break;
            case Status.STATUS_DATA_LOSS: // data loss
                moduleStateMonitor.event(CommunicationEvents.SERVER_SENT_DATA_LOSS_STATUS);
                handleDebug("STATUS_DATA_LOSS");
                break;
            case Status.STATUS_INIT: // init

                moduleStateMonitor.event(CommunicationEvents.SERVER_SENT_INIT_STATUS);

                // Queue order makes the protocol command go out before the heartbeat. Without a
                // writer, nothing is queued.
                if (bufferedWriter != null) {
                    makeCommandAsync(new ProtocolCommand(createId(), Config.PROTOCOL_VERSION, true));
                    makeCommandAsync(new HeartbeatCommand(createId(), client.getHeartBeatInterval()));
                }

                client.serverSentInitStatus();
                break;
            case Status.STATUS_BYE: // bye
                moduleStateMonitor.event(CommunicationEvents.SERVER_SENT_BYE_STATUS);
                // A BYE status ends the communication thread from the client side.
                client.interruptEXlapCommunicationThread("Interrupting server sent bycommand");
                break;
        }
        moduleStateMonitor.event(CommunicationEvents.SERVER_SENT_ANY_STATUS);
    }

    /**
     * The requested URL is looked up by the response id. If the id is unknown, the URL is null and
     * nothing is stored, but the callback still fires. An error flag is set when the server's URL
     * differs from the requested one.
     */
    private void createEndPoint(InterfaceResponse interfaceResponse) {
        Endpoint endpoint = new Endpoint();
        String commandUrl = dirRequstsUrls.get(interfaceResponse.getId());
        endpoint.setUrl(commandUrl);
        receivedInterfaceResponses.add(interfaceResponse);
        endpoint.setFields(interfaceResponse.getFields());
        String url = endpoint.getUrl();
        if (url != null) {
            endpoint.setError(!url.equals(interfaceResponse.getUrl()));
            endpoints.put(url, endpoint);
        }
        // The callback runs once per interface response, each time with a copy of the map grown so
        // far.
        if (null != endPointsCallback)
            endPointsCallback.onEndPointsAvailable(new LinkedHashMap<String, Endpoint>(endpoints));
    }

    /**
     * Metoda requestující z protokolu ExLAP, informace o URL serveru a hlavně
     * o datových endpointech. Jednotlivé odpovědi ze serveru jsou sbírané a
     * zasílané callbacku. Pokud endpointy již máme nejsou ze serveru
     * systemem znovu dotazovány.
     */
    public void requestForEndpoints(EndPointsCallback callback) {
        // The callback is replaced even when the cached endpoints are kept.
        endPointsCallback = callback;

        // When both maps are filled, no new request is sent, so the new callback is only invoked
        // by later interface responses.
        if (endpoints.size() != 0 && dirRequstsUrls.size() != 0) {
            return;
        }

        DirCommand dirCommand = new DirCommand(createId());
        makeCommandAsync(dirCommand);
    }


    /**
     * A DIR response resets all endpoint state and sends one INTERFACE command per listed URL, all
     * in a single write.
     */
    private void createEndpoints(BaseResponse response) {
        if (response instanceof DirResponse) {
            endpoints.clear();
            dirRequstsUrls.clear();
            receivedInterfaceResponses.clear();
            String commands = makeInterfaceCommandAsOneString(((DirResponse) response));
            writeCommandToNetworkStream(bufferedWriter, commands);
        }


        if (response instanceof InterfaceResponse) {
            createEndPoint(((InterfaceResponse) response));
        }


    }

    /**
     * Each command id is stored in dirRequstsUrls before sending, so its response can be matched.
     * It returns null when the URL list is null and an empty string when the list is empty.
     */
    private String makeInterfaceCommandAsOneString(DirResponse response) {
        StringBuilder sb = new StringBuilder();
        if (response instanceof DirResponse && response.getUrls() != null) {
            for (MatchUrl matchUrl : response.getUrls()) {

                InterfaceCommand ic = new InterfaceCommand(ProtocolController.createId(), matchUrl.getUrl());
                dirRequstsUrls.put(ic.getId(), ic.getUrl());
                // runs on the reader thread: the writer thread's serializer is not shared
                sb.append(ic.asString(Xml.newSerializer()));

            }
        } else return null;
        return sb.toString();
    }

    private boolean isCommandWriterThreadDead() {
        // Only null or TERMINATED count as dead; a thread that is still running accepts commands.
        return (commandWriterThread == null || commandWriterThread.getState() == Thread.State.TERMINATED);
    }

    public void makeCommandAsync(AbstractCommand command) {

        // Commands are silently dropped when no writer thread runs.
        if (isCommandWriterThreadDead()) {
            return;
        }

        try {
            handleDebug("Adding new command to queue: "+command);
            // put() on this unbounded queue does not block.
            commandsQueue.put(command);
        } catch (Exception e) {
           handleError("makeCommandAsync "+e);
        }
    }

    /**
     * specifikuji listener pro jednu konkrétní službu
     */
    public void subscribeDataListener(DataListener dataListener) {
        // A second listener for the same URL replaces the first in listeners, but both keep their
        // entries in listenersIds.
        if (dataListener == null) return;
        long id = createId();
        listeners.put(dataListener.getUrl(), dataListener);
        listenersIds.put(dataListener, id);
        makeCommandAsync(new SubscribeCommand(id, dataListener.getUrl(), dataListener.getInterval()));
    }

    public void unSubscribeListener(DataListener listener) {
        // Only the last listener for a URL sends an UnsubscribeCommand. Example: with A and B both
        // on URL u, removing A hands delivery to B and sends nothing; removing B then sends the
        // unsubscribe with B's id.
        if (listener != null && listenersIds.containsKey(listener)) {
            Long commandId = listenersIds.get(listener);
            String url = listener.getUrl();
            if (listener.equals(listeners.get(url))) {
                listeners.remove(url);
            }
            listenersIds.remove(listener);
            for (DataListener other : listenersIds.keySet()) {
                if (url == null ? other.getUrl() == null : url.equals(other.getUrl())) {
                    if (!listeners.containsKey(url)) {
                        listeners.put(url, other);
                    }
                    return;
                }
            }
            makeCommandAsync(new UnsubscribeCommand(commandId, listener.getUrl()));
        }
    }

    public void setSocketBufferWriter(final BufferedWriter bufferedWriter) {
        this.bufferedWriter = bufferedWriter;
    }

    /**
     * Synchronous read: the GET is written on the caller's thread, bypassing the queue, and the
     * caller waits up to 1000 ms for the response with lockId. It returns null on timeout,
     * interrupt or error.
     */
    public  DataObject getEndpointValue(String url, Type type) {
        // Cleared first so a response left over from an earlier call is not returned.
        getResponse = null;
        lockId = createId();
        GetCommand getCommand = new GetCommand(lockId, url);

        try {
            writeCommandToNetworkStream(bufferedWriter, getCommand);
            synchronized (lock) {
                    lock.wait(1000L);
            }
        } catch (InterruptedException e) {
            handleError(e.toString());
            return null;
        } catch (Exception e) {
            handleError(e.toString());
            return null;
        }

        if (getResponse != null) {
            // ObjectValue callers get the raw object data; other types are deserialized, as in
            // datEnvelopeReceived.
            if (type.equals(ObjectValue.class))
                return getResponse.getObjectData();
            else {
                return carDeserializer.deserialize(getResponse.getObjectData(), type);
            }
        } else return null;
    }

    public void setCredentials(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public void setCapabilities(Capabilities capabilities) {
        this.capabilities = capabilities;
    }


    @Override
    public void attachDebugHandler(IDebugHandler debugHandler) {
        this.debugHandler = debugHandler;
        // The same handler is forwarded to the deserializer, so its messages reach the same sink.
        carDeserializer.attachDebugHandler(debugHandler);
    }

    /**
     * Like the two helpers below, this does nothing without a handler and prefixes the current
     * thread's name.
     */
    private void handleDebug(String text) {
        if (debugHandler != null) {
            String threadName = Thread.currentThread().getName();
            debugHandler.onHandleDebug(threadName +" "+text);
        }
    }
    private void handleExlapMessage(String message) {
        if (debugHandler != null) {
            String threadName = Thread.currentThread().getName();
            String now;
            synchronized (dateFormat) {
                // format runs under the shared formatter's lock.
                now = dateFormat.format(new Date()).toString();
            }
            debugHandler.exlapProtocolMessage(threadName +" Writing : "+ now +" "+message, null);
        }
    }

    private void handleError(String text) {
        if (debugHandler != null) {
            String threadName = Thread.currentThread().getName();
            debugHandler.onHandleError(threadName +" "+text);
        }
    }



}
