/*
 * Listener that AppState holds for the app's start.
 */
package app.state;

public interface AppListener {}
