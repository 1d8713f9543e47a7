// Stand-in for IronSource's shrunk banner agent (com.ironsource.c.ai): a manager that notes the
// activity it is given.
package com.ironsource.c;

public class ai extends q {
}
