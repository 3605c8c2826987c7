package com.base;

/**
 * Marks the SDK classes that are part of its public face.
 */
public interface IPublic {
}
