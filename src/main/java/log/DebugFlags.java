/*
 * Object handed to the logging layer by App; its constructor reads AppState.sIsDebuggable.
 */
package log;

import app.state.AppState;

public class DebugFlags {

  public DebugFlags() { boolean isDebuggable = AppState.sIsDebuggable; }
}
