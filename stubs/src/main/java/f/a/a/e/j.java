// Stand-in for f.a.a.e.j, the FileHeader of the obfuscated zip4j copy: j() file name, r() is a
// directory, g() uncompressed size. Hands on to zip4j's net.lingala.zip4j.model.FileHeader.
package f.a.a.e;

import net.lingala.zip4j.model.FileHeader;

public class j {

    private final FileHeader header;

    public j(FileHeader header) {
        this.header = header;
    }

    public String j() {
        return header.getFileName();
    }

    public boolean r() {
        return header.isDirectory();
    }

    public long g() {
        return header.getUncompressedSize();
    }
}
