/*
 * Listener that may be passed to LegionSdk.initInternal.
 */
package setup;

public interface InitListener {}
