// Stand-in for f.a.a.e.ZipParameters of the obfuscated zip4j copy (the same parameters as s).
package f.a.a.e;

import f.a.a.e.a.CompressionLevel;

public class ZipParameters extends s {

    public void setCompressionLevel(CompressionLevel level) {
        a(level.level);
    }
}
