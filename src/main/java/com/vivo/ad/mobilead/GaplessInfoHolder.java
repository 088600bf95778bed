/*
 * Holds encoder padding sample counts for gapless playback, filled either from a packed integer or
 * from a matching comment entry in track metadata. Both counts start at -1, and hasValues reports
 * whether both have been set. Each parser writes them only when at least one parsed count is
 * positive, and returns true in that case.
 */
package com.vivo.ad.mobilead;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GaplessInfoHolder {

  /**
   * Accepts frames whose first three ID bytes match fixed values and whose fourth byte matches
   * too, or whose size argument is 2.
   */
  public static final Id3Decoder.FramePredicate commFilter = new Id3Decoder.FramePredicate() {
    @Override
    public boolean matches(int size, int byte1, int byte2, int byte3, int byte4) {
      return byte1 == 67 && byte2 == 79 && byte3 == 77 && (byte4 == 77 || size == 2);
    }
  };

  private static final Pattern iTunSmpbPattern = Pattern.compile("^ [0-9a-fA-F]{8} ([0-9a-fA-F]{8}) ([0-9a-fA-F]{8})");

  public int leadingSamples = -1;
  public int trailingSamples = -1;

  public boolean parsePackedPadding(int packedValue) {
    // The upper bits give the leading count and the low 12 bits the trailing count, so 0x8401CA
    // yields 2112 and 458. The trailing count always falls in 0..4095.
    int leading = packedValue >> 12;
    int trailing = packedValue & 0xFFF;
    if (leading > 0 || trailing > 0) {
      this.leadingSamples = leading;
      this.trailingSamples = trailing;
      return true;
    } else {
      return false;
    }
  }

  public boolean parseMetadata(TrackMetadata metadata) {
    int count = metadata.length();
    for (int i = 0; i < count; i++) {
      TrackMetadata.Parcelable2 entry = metadata.get(i);
      if (entry instanceof CommentFrame) {
        CommentFrame textEntry = (CommentFrame) entry;
        if (parseItunSmpb(textEntry.description, textEntry.text)) {
          return true;
        }
      }
    }
    return false;
  }

  private boolean parseItunSmpb(String field, String value) {
    if (!"iTunSMPB".equals(field)) {
      return false;
    }
    Matcher matcher = iTunSmpbPattern.matcher(value);
    if (matcher.find()) {
      try {
        // For the value " 00000000 00000840 000001CA" this yields 2112 and 458. Eight hex digits
        // can exceed int range (FFFFFFFF, for example), in which case parseInt throws and the
        // entry is rejected.
        int leading = Integer.parseInt(matcher.group(1), 16);
        int trailing = Integer.parseInt(matcher.group(2), 16);
        if (leading > 0 || trailing > 0) {
          this.leadingSamples = leading;
          this.trailingSamples = trailing;
          return true;
        }
      } catch (NumberFormatException e) {
        // Ignore
      }
    }
    return false;
  }

  public boolean hasValues() {
    return leadingSamples != -1 && trailingSamples != -1;
  }
}
