// Stand-in for f.a.a.a_2, the ZipFile of the obfuscated zip4j copy: hands on to zip4j's
// net.lingala.zip4j.ZipFile. a(String) extracts all, a(File, s) adds a file, a() lists the
// entries, a(boolean) runs in a thread, b(File, s) adds a folder, b() gives the progress monitor.
package f.a.a;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import f.a.a.e.j;
import f.a.a.e.s;
import f.a.a.f.ProgressMonitor;

public class a_2 {

    protected final net.lingala.zip4j.ZipFile zipFile;

    public a_2(File file) {
        zipFile = new net.lingala.zip4j.ZipFile(file);
    }

    public a_2(String path) {
        this(new File(path));
    }

    public void a(String destinationPath) throws f.a.a.b.a_2 {
        try {
            zipFile.extractAll(destinationPath);
        } catch (ZipException e) {
            throw new f.a.a.b.a_2(e.getMessage(), e);
        }
    }

    public void a(File file, s parameters) throws f.a.a.b.a_2 {
        try {
            zipFile.addFile(file, parameters.parameters);
        } catch (ZipException e) {
            throw new f.a.a.b.a_2(e.getMessage(), e);
        }
    }

    public List<j> a() throws f.a.a.b.a_2 {
        try {
            List<j> headers = new ArrayList<>();
            for (FileHeader header : zipFile.getFileHeaders()) {
                headers.add(new j(header));
            }
            return headers;
        } catch (ZipException e) {
            throw new f.a.a.b.a_2(e.getMessage(), e);
        }
    }

    public void a(boolean runInThread) {
        zipFile.setRunInThread(runInThread);
    }

    public void b(File folder, s parameters) throws f.a.a.b.a_2 {
        try {
            zipFile.addFolder(folder, parameters.parameters);
        } catch (ZipException e) {
            throw new f.a.a.b.a_2(e.getMessage(), e);
        }
    }

    public ProgressMonitor b() {
        return new ProgressMonitor(zipFile.getProgressMonitor());
    }
}
