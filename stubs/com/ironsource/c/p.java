// Stand-in for IronSource's shrunk receiver agent (com.ironsource.c.p): a manager that notes the
// activity it is given.
package com.ironsource.c;

public class p extends q {
}
