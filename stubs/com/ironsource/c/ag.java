// Stand-in for IronSource's shrunk interstitial registry (com.ironsource.c.ag): its agents by name.
package com.ironsource.c;

import java.util.HashMap;

public class ag {
    public final HashMap<String, af> b = new HashMap<>();
}
