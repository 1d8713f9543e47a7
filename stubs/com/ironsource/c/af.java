// Stand-in for IronSource's shrunk interstitial agent (com.ironsource.c.af): a manager that notes the
// activity it is given.
package com.ironsource.c;

public class af extends q {
}
