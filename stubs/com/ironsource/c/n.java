// Stand-in for IronSource's shrunk provider agent (com.ironsource.c.n): a manager that notes the
// activity it is given.
package com.ironsource.c;

public class n extends q {
}
