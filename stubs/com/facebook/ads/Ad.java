/* Stand-in for the Facebook Audience Network SDK (stubs/): ad services are not rebuilt here, so no ad ever loads or shows. */
package com.facebook.ads;

public interface Ad {
}
