/*
 * Subclass of ActivityCallbacks that adds no members.
 */
package service;

import app.base.ActivityCallbacks;

public class ServiceBase extends ActivityCallbacks {
}
