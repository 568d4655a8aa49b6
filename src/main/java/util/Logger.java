/*
 * Declares a single method, createMap, whose result is typed only as Object.
 */
package util;

public interface Logger {
    Object createMap();
}
