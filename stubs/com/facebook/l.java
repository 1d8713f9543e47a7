// Stand-in for the Facebook SDK's graph request error (shrunk name l).
package com.facebook;

public final class l {
    public final i f;

    public l(i exception) {
        this.f = exception;
    }
}
