// Stand-in for IronSource's shrunk banner registry (com.ironsource.c.aj): its agents by name.
package com.ironsource.c;

import java.util.HashMap;

public class aj {
    public final HashMap<String, ai> a = new HashMap<>();
}
