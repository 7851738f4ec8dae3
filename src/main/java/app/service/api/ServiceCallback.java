/*
 * Receives a service once its creator is registered.
 */
package app.service.api;

public interface ServiceCallback<T> {
    void onReady(T service);
}
