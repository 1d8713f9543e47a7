/*
 * Lets holders of any implementing object call destroy without knowing its type.
 */
package com.support.google;

public interface AdLifecycle {
    void destroy();
}
