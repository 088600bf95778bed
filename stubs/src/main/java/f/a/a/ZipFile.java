// Stand-in for f.a.a.ZipFile of the obfuscated zip4j copy (the same zip file as a_2).
package f.a.a;

import java.io.File;

public class ZipFile extends a_2 {

    public ZipFile(File file) {
        super(file);
    }
}
