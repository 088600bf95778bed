/*
 * Subclasses FileProvider and adds no behaviour; all content-provider logic is inherited.
 */
package org.dornetor.sdk;

import androidx.core.content.FileProvider;

public class QqShareProvider extends FileProvider {
}
