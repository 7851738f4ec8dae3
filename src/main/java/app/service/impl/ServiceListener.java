/*
 * Owner of a ServiceManager, given to it on init.
 */
package app.service.impl;

public interface ServiceListener {}
