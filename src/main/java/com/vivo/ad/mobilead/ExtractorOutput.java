package com.vivo.ad.mobilead;

/**
 * Where an extractor puts the tracks it finds.
 */
public interface ExtractorOutput {
}
