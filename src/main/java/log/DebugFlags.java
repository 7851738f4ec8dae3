/*
 * Object handed to the logging layer by App; it holds no state.
 */
package log;

public class DebugFlags {
}
