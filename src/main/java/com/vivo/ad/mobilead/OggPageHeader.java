/*
 * Reads one Ogg page header from the input. The fixed 27-byte part gives revision, header type,
 * granule position and segment count. The segment table that follows gives the lacing values,
 * whose sum is the body size. readPage resets every field first, so one instance can be reused
 * page after page.
 */
package com.vivo.ad.mobilead;

import java.io.EOFException;
import java.io.IOException;

final class OggPageHeader {

  private static final int capturePattern = MimeUtils.toIntCode("OggS");

  public int revision;
  public int type;
  public long granulePosition;
  public int segmentCount;
  public int headerSize;
  public int bodySize;
  /**
   * 255 is the largest possible segment count, since the count is stored in one unsigned byte.
   */
  public final int[] laceValues = new int[255];

  private final ParsableByteArray scratch = new ParsableByteArray(255);

  public void reset() {
    revision = 0;
    type = 0;
    granulePosition = 0;
    segmentCount = 0;
    headerSize = 0;
    bodySize = 0;
  }

  public boolean readPage(ExtractorInput input, boolean quiet)
      throws IOException, InterruptedException {
    scratch.reset();
    reset();
    // With an unknown length (-1) the read is simply tried. Otherwise at least 27 bytes must
    // remain.
    boolean hasEnoughBytes = input.getLength() == -1
        || (input.getLength() - input.getPosition()) >= 27;
    if (!hasEnoughBytes || !input.peekFully(scratch.data, 0, 27, true)) {
      // In quiet mode a short input, a bad capture pattern or a nonzero revision returns false
      // instead of throwing.
      if (quiet) {
        return false;
      }
      throw new EOFException();
    }
    if (scratch.readInt() != capturePattern) {
      if (quiet) {
        return false;
      }
      throw new MetadataException("expected OggS capture pattern at begin of page");
    }
    revision = scratch.readUnsignedByte();
    if (revision != 0) {
      if (quiet) {
        return false;
      }
      throw new MetadataException("unsupported bit stream revision");
    }
    type = scratch.readUnsignedByte();
    // Ogg stores the granule position little-endian, hence the byte reversal of the value read.
    granulePosition = Long.reverseBytes(scratch.readLong());

    // Skips the stream serial number, the page sequence number and the checksum.
    scratch.readUnsignedInt();
    scratch.readUnsignedInt();
    scratch.readUnsignedInt();
    segmentCount = scratch.readUnsignedByte();

    // E.g. 3 segments give a 30-byte header, and lacing values 255, 255, 10 give a 520-byte body.
    headerSize = segmentCount + 27;
    scratch.reset();
    input.peekFully(scratch.data, 0, segmentCount);

    for (int i = 0; i < segmentCount; i++) {
      laceValues[i] = scratch.readUnsignedByte();
      bodySize += laceValues[i];
    }

    return true;
  }

}
