/*
 * The module that hosts the stat service; StatReporter posts its events through it.
 */
package app.stat;

public interface StatHost {}
