// Stand-in for the Facebook SDK's result callback (shrunk name g): success, cancel, error.
package com.facebook;

public interface g {
    void a(Object result);

    void a();

    void a(i error);
}
