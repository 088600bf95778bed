/*
 * Declares a content provider that adds nothing to HybridFileProvider.
 */
package org.brivirel.features.service.share.impl.qq;

import com.vivo.hybrid.content.HybridFileProvider;

public class QQShareProvider extends HybridFileProvider {
}
