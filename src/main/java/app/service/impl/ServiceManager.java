/*
 * Creates services lazily and caches them by class. registerCreator stores a factory and then
 * hands any callbacks waiting for that class to TaskRunner. getService returns the cached
 * instance, or builds one from its creator on the first request. A missing creator is logged,
 * thrown in debuggable builds, and otherwise looked up once more before getService returns null.
 * init must run before the first service is built, because each creator receives the stored
 * context.
 */
package app.service.impl;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.service.api.ServiceBase;
import app.service.api.ServiceCallback;
import app.service.api.ServiceProvider;
import app.state.AppState;
import log.Logger;
import task.TaskRunner;

public class ServiceManager implements ServiceProvider {

    public static final String TAG = "ServiceM";

    public Context context;

    public void init(Context context, ServiceListener listener){
        this.context = context;
        this.callback = listener;
    }

    public final ConcurrentHashMap<Class<?>, ServiceCreator<?>> creators = new ConcurrentHashMap<>();

    public final ConcurrentHashMap<Class<?>, ServiceBase> services = new ConcurrentHashMap<>();

    public ServiceListener callback;

    /**
     * Last class found without a creator; a successful creation clears it. getService uses it to
     * limit the retry to one for each newly missing class.
     */
    public volatile Class lastMissingType;

    public final Object lock = new Object();

    /**
     * Callbacks waiting for a service, keyed by class; flushPending delivers and clears them.
     */
    public final HashMap<Class<? extends ServiceBase>, List<ServiceCallback<ServiceBase>>> pendingCallbacks = new HashMap<>();



    /**
     * Under the map's lock, fetches or builds the service once and gives each waiting callback to
     * TaskRunner.execute with it. The list is then cleared, so no callback is delivered twice.
     */
    @SuppressWarnings("unchecked")
    public final <T extends ServiceBase> void flushPending(Class<T> clazz) {
        synchronized (pendingCallbacks) {
            if (pendingCallbacks.isEmpty()) {
                return;
            }
            final List<ServiceCallback<ServiceBase>> callbacks = pendingCallbacks.get(clazz);
            if (callbacks != null && !callbacks.isEmpty()) {
                final T service = getService(clazz);
                for (ServiceCallback<ServiceBase> callback : callbacks) {
                    TaskRunner.execute(() -> callback.onReady(service));
                }
                callbacks.clear();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends ServiceBase> T getService(Class<T> clazz) {
        // Locking on the Class object lets only one thread create a given type at a time, so
        // concurrent requests for one class get a single instance, while different classes can be
        // built in parallel.
        synchronized (clazz) {
            if (services.containsKey(clazz)) {
                T inst = (T) services.get(clazz);
                if (inst != null) {
                    return inst;
                }
            }

            ServiceCreator<T> creator;
            synchronized (creators) {
                creator = (ServiceCreator<T>) creators.get(clazz);
            }

            if (creator != null) {
                T serviceInst = creator.create(context, this);
                services.put(clazz, serviceInst);
                lastMissingType = null;
                return serviceInst;
            }

            // Reached only when the class has no creator; in debuggable builds the exception
            // leaves the method here.
            RuntimeException ex = new RuntimeException(String.format("%s no creator ", clazz));
            Logger.error(TAG, ex);

            if (AppState.sIsDebuggable) {
                throw ex;
            }
        }
        // Outside the class lock, the first miss for a class other than lastMissingType triggers
        // one recursive lookup. The recursion sees the same lastMissingType and stops. For
        // example, a missing class A asked for twice is retried on the first call only, while
        // asking for A and then B retries both.
        boolean changed = false;
        synchronized (lock) {
            if (lastMissingType != clazz) {
                changed = true;
                lastMissingType = clazz;
                if (callback != null) {
                    Logger.info(TAG, "no service:%s", clazz.toString());
                }
            }
        }
        T result = null;
        if (changed) {
            result = getService(clazz);
        }
        if (result == null) {
            if (AppState.sIsDebuggable) {
                throw new RuntimeException(clazz.toString());
            } else {
                Logger.error(TAG, "no creator: %s", clazz);
            }
        }
        return result;
    }

    /**
     * Replacing an existing creator does not remove a cached instance, so getService keeps
     * returning the old one.
     */
    public <T extends ServiceBase> void registerCreator(Class<T> clazz, ServiceCreator<T> creator) {
        synchronized (creators) {
            creators.put(clazz, creator);
        }
        flushPending(clazz);
    }
}
