// Stand-in for IronSource's shrunk receiver registry (com.ironsource.c.o): its agents by name.
package com.ironsource.c;

import java.util.HashMap;

public class o {
    public final HashMap<String, p> a = new HashMap<>();
}
