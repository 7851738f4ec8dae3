/*
 * Marks a service that ServiceManager creates and hands out, one instance per type.
 */
package app.service.api;

public interface ServiceBase {}
