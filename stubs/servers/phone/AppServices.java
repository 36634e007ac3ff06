/*
 * Stand-in for the platform's part that runs the app's own services (Robolectric records the app's
 * requests to start or bind a service but runs none): the app's MibService and the MIB library's
 * TaskService, each created once, given onStartCommand for each start the app asked for, and bound
 * with the binder it returns. Robolectric hands a bind the binder it knows at the bind call, so a
 * service answers binds from its creation on: TaskService (which the library binds and starts) from
 * install, MibService (which the app's start starts) from the run of that start.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import cz.quatano.android.oneapp.lib.service.mib.MibService;
import cz.sellania.mibcm.internal.module.service.vex.TaskService;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public final class AppServices {

    private static final List<Class<? extends Service>> SERVICES = Arrays.asList(MibService.class, TaskService.class);

    private final Application mApp;
    private final Map<Class<? extends Service>, ServiceController<? extends Service>> mServices = new LinkedHashMap<>();
    /** The requests already run; Robolectric keeps them in its list of started services. */
    private final Set<Intent> mRun = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());
    private final Set<Class<? extends Service>> mBound = new HashSet<>();
    private int mStartId;

    private AppServices(Application app) {
        mApp = app;
    }

    /** The platform for the app: the library's TaskService answers its binds from now on. */
    public static AppServices install(Application app) {
        AppServices services = new AppServices(app);
        services.create(TaskService.class, new Intent(app, TaskService.class));
        services.bindable(TaskService.class);
        return services;
    }

    /**
     * Runs the starts of these services that the app asked for so far, in order (Robolectric lists a
     * bind among them too): each service is created at its first and answers binds from then on.
     */
    public AppServices run() {
        for (Intent intent : shadowOf(mApp).getAllStartedServices()) {
            if (!mRun.add(intent) || intent.getComponent() == null) {
                continue;
            }
            for (Class<? extends Service> type : SERVICES) {
                if (type.getName().equals(intent.getComponent().getClassName())) {
                    create(type, intent).startCommand(0, ++mStartId);
                    bindable(type);
                }
            }
        }
        return this;
    }

    /** The service as created here, or null. */
    @SuppressWarnings("unchecked")
    public <T extends Service> ServiceController<T> controller(Class<T> type) {
        return (ServiceController<T>) mServices.get(type);
    }

    private ServiceController<? extends Service> create(Class<? extends Service> type, Intent intent) {
        ServiceController<? extends Service> service = mServices.get(type);
        if (service == null) {
            service = Robolectric.buildService(type, intent).create();
            mServices.put(type, service);
        }
        return service;
    }

    /** The app's binds of the service get its binder, asked once, as the platform asks at the first bind. */
    private void bindable(Class<? extends Service> type) {
        if (mBound.add(type)) {
            Intent bind = new Intent(mApp, type);
            shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(mApp, type),
                    mServices.get(type).get().onBind(bind));
        }
    }
}
