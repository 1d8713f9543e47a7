// Stand-in for the Facebook SDK's callback manager interface (shrunk name e).
package com.facebook;

import android.content.Intent;

public interface e {
    /** Hands an activity result to the callback registered for its request code. */
    boolean a(int requestCode, int resultCode, Intent data);
}
