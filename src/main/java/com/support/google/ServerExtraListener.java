/*
 * Takes the extra as one string, in whatever form the back end sends.
 */
package com.support.google;

/**
 * Hears the app back end's answer (the server extra) that AdFullManager fetched, or the error.
 */
public interface ServerExtraListener {
    void onReceiveServerExtra(String extra);
}
