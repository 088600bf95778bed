// Stand-in for f.a.a.e.a.CompressionLevel of the obfuscated zip4j copy (the same enum as c_2).
package f.a.a.e.a;

public enum CompressionLevel {
    NO_COMPRESSION(c_2.NO_COMPRESSION),
    FASTEST(c_2.FASTEST),
    FAST(c_2.FAST),
    MEDIUM_FAST(c_2.MEDIUM_FAST),
    NORMAL(c_2.NORMAL),
    HIGHER(c_2.HIGHER),
    MAXIMUM(c_2.MAXIMUM),
    PRE_ULTRA(c_2.PRE_ULTRA),
    ULTRA(c_2.ULTRA);

    public final c_2 level;

    CompressionLevel(c_2 level) {
        this.level = level;
    }
}
