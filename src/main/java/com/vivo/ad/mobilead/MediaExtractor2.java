/*
 * Extractor contract: sniff tests an input's format, init binds an output, and release ends its
 * use.
 */
package com.vivo.ad.mobilead;

import java.io.IOException;

interface MediaExtractor2 {

    boolean sniff(ExtractorInput input) throws IOException, InterruptedException;

    void init(ExtractorOutput output);

    void release();
}
