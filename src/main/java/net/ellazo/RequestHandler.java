/*
 * What FeatureFlags forwards requests to; NetClient implements it.
 */
package net.ellazo;

public interface RequestHandler {}
