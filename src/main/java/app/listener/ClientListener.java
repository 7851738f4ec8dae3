/*
 * Owner of a NetClient; when one is given, requests carry the channel fields.
 */
package app.listener;

public interface ClientListener {}
