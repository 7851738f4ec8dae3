/*
 * Subclass of ActivityCallbacks that declares no members of its own.
 */
package base;

import app.base.ActivityCallbacks;

public class ModuleBase extends ActivityCallbacks {
}
