// Stand-in for the Audience Network ad interface (com.facebook.ads.Ad), as facebook/Video calls it.
package com.facebook.ads;

public interface Ad {
}
