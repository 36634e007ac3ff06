/*
 * Stand-in for the platform's part that runs the app's own services (Robolectric records the app's
 * requests to start or bind a service but runs none): the app's MibService, RockScoutService and
 * MonitorService and the MIB library's TaskService, each created once, given onStartCommand for each
 * start the app asked for, destroyed at its stop, and bound with the binder it returns; and the drive
 * widgets' EfficiencyWidgetService and AccelerationWidgetService, which the app only binds (with
 * BIND_AUTO_CREATE), created at their first bind. Robolectric hands a bind the binder it knows at the
 * bind call, so a service answers binds from its creation on: TaskService (which the library binds
 * and starts) from install, a started one from the run of its start, a bound-only one from the bind
 * itself (install hooks Robolectric's private table of binders to create it there). Each service run
 * from a start is listed as a running, started service in the platform's list of running services
 * (ActivityManager.getRunningServices, Robolectric's ShadowActivityManager) until its stop destroys it.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.solrafen.mlmediaplayer.mediabrowser.service.RockScoutService;

import cz.quatano.android.oneapp.addon.drive.service.EfficiencyWidgetService;
import cz.quatano.android.oneapp.addon.drive.service.widget.acceleration.AccelerationWidgetService;
import cz.quatano.android.oneapp.lib.service.mib.MibService;
import cz.quatano.archiveaddon.MonitorService;
import cz.sellania.mibcm.internal.module.service.vex.TaskService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;

public final class AppServices {

    private static final List<Class<? extends Service>> SERVICES = Arrays.asList(MibService.class, TaskService.class,
            RockScoutService.class, MonitorService.class);
    /** The services the app only binds. */
    private static final List<Class<? extends Service>> BOUND = Arrays.asList(EfficiencyWidgetService.class,
            AccelerationWidgetService.class);

    private final Application mApp;
    private final Map<Class<? extends Service>, ServiceController<? extends Service>> mServices = new LinkedHashMap<>();
    /** The requests already run; Robolectric keeps them in its list of started services. */
    private final Set<Intent> mRun = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());
    private final Set<Class<? extends Service>> mBound = new HashSet<>();
    /** The services run from a start, as the platform lists them while they run. */
    private final Map<Class<? extends Service>, ActivityManager.RunningServiceInfo> mRunning = new LinkedHashMap<>();
    private int mStartId;

    private AppServices(Application app) {
        mApp = app;
    }

    /**
     * The platform for the app: the library's TaskService answers its binds from now on, and a bind of
     * a bound-only service creates it.
     */
    public static AppServices install(Application app) {
        AppServices services = new AppServices(app);
        services.create(TaskService.class, new Intent(app, TaskService.class));
        services.bindable(TaskService.class);
        services.createAtBind();
        return services;
    }

    /**
     * Runs the starts of these services that the app asked for so far, in order (Robolectric lists a
     * bind among them too): each service is created at its first and answers binds from then on; then
     * the stops the app asked for: each destroys its service. The platform lists the started ones as
     * running.
     */
    public AppServices run() {
        for (Intent intent : shadowOf(mApp).getAllStartedServices()) {
            Class<? extends Service> type = type(SERVICES, intent);
            if (mRun.add(intent) && type != null) {
                create(type, intent).startCommand(0, ++mStartId);
                bindable(type);
                mRunning.computeIfAbsent(type, this::running);
            }
        }
        for (Intent intent; (intent = shadowOf(mApp).getNextStoppedService()) != null; ) {
            Class<? extends Service> type = type(SERVICES, intent);
            if (mServices.containsKey(type)) {
                mServices.remove(type).destroy();
                mBound.remove(type);
                mRunning.remove(type);
            }
        }
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setServices(new ArrayList<>(mRunning.values()));
        return this;
    }

    private ActivityManager.RunningServiceInfo running(Class<? extends Service> type) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(mApp, type);
        info.started = true;
        return info;
    }

    private static Class<? extends Service> type(List<Class<? extends Service>> types, Intent intent) {
        for (Class<? extends Service> type : types) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return type;
            }
        }
        return null;
    }

    /** Robolectric's look-up of the binder for a bind of a bound-only service creates it first. */
    private void createAtBind() {
        try {
            Field field = ShadowInstrumentation.class.getDeclaredField("serviceConnectionDataForIntent");
            field.setAccessible(true);
            Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
            field.set(instrumentation, new HashMap<Object, Object>((Map<?, ?>) field.get(instrumentation)) {
                @Override
                public Object getOrDefault(Object key, Object fallback) {
                    Class<? extends Service> type = type(BOUND, ((Intent.FilterComparison) key).getIntent());
                    if (type != null && !mServices.containsKey(type)) {
                        // onCreate alone: ServiceController.create() would run the main looper inside the bind
                        mServices.put(type, Robolectric.buildService(type, ((Intent.FilterComparison) key).getIntent()));
                        mServices.get(type).get().onCreate();
                        bindable(type);
                    }
                    return super.getOrDefault(key, fallback);
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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
