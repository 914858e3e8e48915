/* Stand-in for Audience Network's Ad, an ad service's ad. */
package com.facebook.ads;

public interface Ad {
}
