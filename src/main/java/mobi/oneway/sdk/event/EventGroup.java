/*
 * An enum with a single constant, BUFFER, for grouping events.
 */
package mobi.oneway.sdk.event;

public enum EventGroup {
    BUFFER
}
