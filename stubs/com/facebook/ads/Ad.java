/* Stand-in for the Facebook Audience Network SDK (ad services are not rebuilt): an ad that a listener hears about. */
package com.facebook.ads;

public interface Ad {
}
