// Stand-in for f.a.a.e.s, the ZipParameters of the obfuscated zip4j copy: hands on to zip4j's
// net.lingala.zip4j.model.ZipParameters. a(c_2) sets the compression level.
package f.a.a.e;

import f.a.a.e.a.c_2;

public class s {

    public final net.lingala.zip4j.model.ZipParameters parameters = new net.lingala.zip4j.model.ZipParameters();

    public void a(c_2 level) {
        parameters.setCompressionLevel(level.level);
    }
}
