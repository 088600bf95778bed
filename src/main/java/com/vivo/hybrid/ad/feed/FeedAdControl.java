/*
 * Marker type for feed-ad instances, adding nothing to AdInstance.
 */
package com.vivo.hybrid.ad.feed;

import org.brivirel.features.ad.instance.AdInstance;

public interface FeedAdControl extends AdInstance {
}
