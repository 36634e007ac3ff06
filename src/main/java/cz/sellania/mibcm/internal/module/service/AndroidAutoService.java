package cz.sellania.mibcm.internal.module.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.vwag.infotainment.aa.vex.IVexService;
import com.vwag.infotainment.aa.vex.IVexServiceCallback;

import cz.sellania.mibcm.internal.module.discovery.data.EXlapServiceConnection;
import cz.sellania.mibcm.internal.module.service.vex.TaskService;
import cz.sellania.mibcm.internal.module.service.vex.VexReceiver;
import cz.sellania.mibcm.internal.module.service.vex.VexUtils;

/**
 * This object is itself the binding's ServiceConnection, so bind and unbind must both pass this.
 */
public class AndroidAutoService extends BaseConnectionService implements ServiceConnection {

    /**
     * name of the remote Android Auto service to bind to
     */
    public static final String REMOTE_ANDROID_AUTO_SERVICE_NAME = "com.vwag.infotainment.aa.vex.IVexService";
    public static final String ANDROID_AUTO_SUPPORT_PACKAGE = "com.vwag.infotainment.aa.vex";
    private IVexService service;
    private VexReceiver vexReceiver;


    /**
     * bind task service and observe for state
     */
    private ServiceConnection taskConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            TaskService taskService = ((TaskService.TaskBinder)service).getService();
            taskService.setTaskListener(new TaskService.ITaskRemoved() {
                @Override
                public void onTaskRemoved() {
                    ServiceRegister.log("Removed from task bar by user");
                    unbindService();
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {


        }
    };
    /**
     * The same callback instance has to be passed to unregister as to register.
     */
    IVexServiceCallback vexServiceCallback;

    public AndroidAutoService(Context context, IServiceRegister serviceRegister) {
        super(context, serviceRegister);
        /**
         * observe task manager if user removed app from task bar
         */

        bindTaskService(context);
        vexServiceCallback = new IVexServiceCallback.Stub() {
            @Override
            public void onVexConnected(final String args) {
                // The answer comes on a binder thread; it is handled on the main looper, where
                // MibClientInternal resets this service after a lost session, so the two never interleave.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    new Handler(Looper.getMainLooper()).post(() -> onVexConnected(args));
                    return;
                }
                ServiceRegister.log("---  AA --- onVexConnected: " + args);
                int port = Integer.valueOf(args.split("//")[1].split(":")[1] );

                // The connection goes to the loopback address, so the endpoint is on this device.
                EXlapServiceConnection connection = new EXlapServiceConnection("127.0.0.1",port);
                // The service enters the register before the connection is added, because adding
                // triggers refresh, which reads the register map.
                serviceAvailable();
                // It must be marked reachable, or getExlapConnection skips it.
                connection.setReachability(true);
                addExlapConnection(connection);
            }

            public void onVerificationFailed() throws RemoteException {
                ServiceRegister.log("---  AA --- onVerificationFailed");
                serviceLost();
            }
        };
    }
    @Override
    public ServiceType getServiceType() {
        return ServiceType.AndroidAuto;
    }

    @Override
    public void enable() {
        handleInitialization();
    }

    /**
     * Check if user is connected in car UI Mode, after that try to bind an AA service.
     * register for connect/ disconnect events
     */
    private void handleInitialization(){

        // Binds at once if already in car mode; otherwise it waits for the receiver's connect
        // broadcast.
        if(VexUtils.isCarUiMode(context)){
            bindService();
        }
        // The receiver is created once and reused on later enable calls.
        if(vexReceiver ==null){
        vexReceiver = new VexReceiver(new VexReceiver.VexConnectedCallback() {
            @Override
            public void carIsConnected() {
                bindService();
            }

            @Override
            public void carIsDisconnected() {
                unbindService();
                serviceLost();
            }
        });
    }
        context.registerReceiver(vexReceiver, VexReceiver.getCarIntentFilter());
    }

    /**
     * Unregister broadcast receiver and unbind from the AA service.
     */
    @Override
    public void disable(){
        // super.disable clears held connections before the receiver goes and the binding drops.
        super.disable();
        if(vexReceiver!=null) {

            context.unregisterReceiver(vexReceiver);
        }
        unbindService();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceRegister.log("---  AA --- Service connected");
        this.service = IVexService.Stub.asInterface(service);
        try {
            // The callback is registered only once the binder is available.
            this.service.register(vexServiceCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
            ServiceRegister.log("---  AA --- " + e.getMessage());
        }

    }


    @Override
    public void onServiceDisconnected(ComponentName name) {
        ServiceRegister.log("---  AA --- Service disconencted");
        serviceLost();
    }

    private void bindService() {
        // The null check stops a second bind while one is held.
        if (service == null) {
            ServiceRegister.log("---  AA --- Binding to service");
            Intent myIntent = new Intent(REMOTE_ANDROID_AUTO_SERVICE_NAME);
            // Setting the package makes the intent explicit, which Android requires for
            // bindService.
            myIntent.setPackage(ANDROID_AUTO_SUPPORT_PACKAGE);
            context.bindService(myIntent, this, Context.BIND_AUTO_CREATE);
        }
    }

    private void unbindService() {
        // Order matters: unregister while the binder is valid, then unbind, then clear the field
        // so binding can happen again.
        if (service != null) {
            try {
                ServiceRegister.log("---  AA --- Removing listener from service");
                service.unregister(vexServiceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            context.unbindService(this);
            service = null;
        }
    }

    /**
     * Observe user action in task bar and drop the Android Auto connection
     * when the user removes the app from the task bar.
     * @param context which will be hosting this service
     */
    private void bindTaskService(Context context) {

        Intent intent = new Intent(context, TaskService.class);
        context.bindService(intent, taskConnection, Context.BIND_AUTO_CREATE);
        // The task service is also started, so it runs beyond this binding alone.
        context.startService(new Intent(context, TaskService.class));

    }
}
