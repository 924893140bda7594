// Stand-in for the appdata download service: copies the item folder <name>_<version>/ of the
// server folder into dirPath under the app's filesDir; targetDir is that copy.
package k.a.n;

import java.io.File;

import rs.lib.mp.Platform;

public class i_2 extends d_2 {
    private final File targetDir;

    public i_2(String name, int version, String serverDirUrl, String dirPath) {
        this(new File(new File(Platform.a().getFilesDir(), dirPath), name + "_" + version), serverDirUrl + "/" + name + "_" + version);
    }

    private i_2(File targetDir, String url) {
        super(targetDir, url);
        this.targetDir = targetDir;
    }

    public File getTargetDir() {
        return targetDir;
    }
}
