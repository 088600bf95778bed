// Stand-in for f.a.a.e.a.c_2, the CompressionLevel of the obfuscated zip4j copy.
package f.a.a.e.a;

import net.lingala.zip4j.model.enums.CompressionLevel;

public enum c_2 {
    NO_COMPRESSION(CompressionLevel.NO_COMPRESSION),
    FASTEST(CompressionLevel.FASTEST),
    FAST(CompressionLevel.FAST),
    MEDIUM_FAST(CompressionLevel.MEDIUM_FAST),
    NORMAL(CompressionLevel.NORMAL),
    HIGHER(CompressionLevel.HIGHER),
    MAXIMUM(CompressionLevel.MAXIMUM),
    PRE_ULTRA(CompressionLevel.PRE_ULTRA),
    ULTRA(CompressionLevel.ULTRA);

    public final CompressionLevel level;

    c_2(CompressionLevel level) {
        this.level = level;
    }
}
