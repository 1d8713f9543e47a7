// Stand-in for the store's purchase screen: it hands back the purchase the store was given, or ends cancelled.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseScreen extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        if (request.hasExtra("INAPP_PURCHASE_DATA")) {
            // This returns the prepared purchase at once, with no screen shown to the user.
            setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0).putExtras(request));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
