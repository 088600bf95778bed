// Stand-in for f.a.a.b.a_2, the ZipException of the obfuscated zip4j copy: hands on to zip4j's
// net.lingala.zip4j.exception.ZipException.
package f.a.a.b;

import java.io.IOException;

public class a_2 extends IOException {

    public a_2(String message, Throwable cause) {
        super(message, cause);
    }
}
