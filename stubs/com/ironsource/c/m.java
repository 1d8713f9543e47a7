// Stand-in for IronSource's shrunk provider registry (com.ironsource.c.m): its agents by name.
package com.ironsource.c;

import java.util.HashMap;

public class m {
    public final HashMap<String, n> a = new HashMap<>();
}
