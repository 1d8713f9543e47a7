// Stand-in for the Facebook SDK's logging behaviours (shrunk name w).
package com.facebook;

public enum w {
    APP_EVENTS
}
