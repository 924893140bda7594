// Stand-in for the appdata download service: copies the item folder <name>_<version>/ of the
// server folder into dirPath under the app's filesDir; targetDir is that copy.
package rs.lib.mp.download;

import java.io.File;

import rs.lib.mp.Platform;

public class AppdataDownloadTask extends FileDownloadTask {
    private final File targetDir;

    public AppdataDownloadTask(String name, int version, String serverDirUrl, String dirPath) {
        this(new File(new File(Platform.getContext().getFilesDir(), dirPath), name + "_" + version), serverDirUrl + "/" + name + "_" + version);
    }

    private AppdataDownloadTask(File targetDir, String url) {
        super(targetDir, url);
        this.targetDir = targetDir;
    }

    public File getTargetDir() {
        return targetDir;
    }
}
