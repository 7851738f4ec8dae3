/*
 * Creates the ServiceManager, passes it the application context with this object as its listener,
 * and then publishes it through ServiceLocator. AppState.sApplicationContext must be set before
 * construction, because init stores it for the service creators.
 */
package app.service.impl;

import app.base.ActivityCallbacks;
import app.service.api.ServiceLocator;
import app.state.AppState;

public class ServiceBootstrap extends ActivityCallbacks implements ServiceListener {

    public ServiceManager serviceManager;

    public ServiceBootstrap() {
        serviceManager = new ServiceManager();
        serviceManager.init(AppState.sApplicationContext, this);
        ServiceLocator.setHolder(new ServiceManagerHolder(this));
    }

    /**
     * Lets ServiceLocator reach the bootstrap, and through it serviceManager, through its holder
     * interface.
     */
    public static class ServiceManagerHolder implements ServiceLocator.ServiceHolder {
        public final ServiceBootstrap owner;

        public ServiceManagerHolder(ServiceBootstrap owner) {
            this.owner = owner;
        }
    }
}
