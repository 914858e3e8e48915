/* Stand-in for Audience Network's AdSize: the banner height. */
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
