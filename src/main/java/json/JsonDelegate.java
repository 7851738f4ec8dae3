/*
 * The JSON engine JsonUtils is given at start.
 */
package json;

public interface JsonDelegate {}
