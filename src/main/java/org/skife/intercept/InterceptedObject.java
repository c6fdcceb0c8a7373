package org.skife.intercept;

/**
 * Marker interface for aspect support
 *
 */
public interface InterceptedObject
{
    // marker interface
}
