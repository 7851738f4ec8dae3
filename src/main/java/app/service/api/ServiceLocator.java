/*
 * Static access point to the ServiceManager. ServiceBootstrap installs a holder, and each lookup
 * casts it back to ServiceBootstrap.ServiceManagerHolder to reach the bootstrap's manager.
 */
package app.service.api;

import app.service.impl.ServiceBootstrap;
import app.service.impl.ServiceManager;

public class ServiceLocator {

    public interface ServiceHolder {
    }

    public static ServiceHolder holder;

    public static void setHolder(ServiceHolder holder) {
        ServiceLocator.holder = holder;
    }

    public static ServiceProvider getServiceManager() {
        // Throws until a holder is installed, so lookups must come after a ServiceBootstrap is
        // built. A holder of any other type fails the cast below with a ClassCastException.
        if (holder == null) {
            throw new RuntimeException();
        }
        return ((ServiceBootstrap.ServiceManagerHolder) holder).owner.serviceManager;
    }

    public static <T extends ServiceBase> T getService(Class<T> clazz) {
        ServiceProvider sProvider = ServiceLocator.getServiceManager();
        if (sProvider != null) {
            return ((ServiceManager) sProvider).getService(clazz);
        }
        return null;
    }
}
