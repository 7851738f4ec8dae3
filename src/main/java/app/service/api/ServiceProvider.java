/*
 * Common type for service managers, plus the factory signature that builds one service from a
 * context and the manager.
 */
package app.service.api;

import android.content.Context;

public interface ServiceProvider {
    @FunctionalInterface
    interface ServiceCreator<T> {
        T create(Context context, ServiceProvider manager);
    }

}
