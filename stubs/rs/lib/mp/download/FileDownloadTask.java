// Stand-in for the download service: the appdata server is the folder stubs/appdata (the system
// property appdata.dir may point at another); a URL's path is read from that folder and copied
// into the target directory. A missing file fails the task.
package rs.lib.mp.download;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import rs.lib.mp.task.Task;

public class FileDownloadTask extends Task {
    public final String url;
    private final File target;

    public FileDownloadTask(String url, File parentDir) {
        this(new File(parentDir, url.substring(url.lastIndexOf('/') + 1)), url);
    }

    /** Copies the file or folder at the URL to target itself. */
    protected FileDownloadTask(File target, String url) {
        this.url = url;
        this.target = target;
    }

    static File serverFile(String url) {
        return new File(System.getProperty("appdata.dir", "stubs/appdata"), URI.create(url).getPath());
    }

    @Override
    protected void doStart() {
        try {
            Path source = serverFile(url).toPath();
            if (!Files.exists(source)) throw new IOException("Not on the server: " + url);
            try (Stream<Path> paths = Files.walk(source)) {
                for (Path from : (Iterable<Path>) paths::iterator) {
                    Path to = target.toPath().resolve(source.relativize(from).toString());
                    if (Files.isDirectory(from)) Files.createDirectories(to);
                    else {
                        Files.createDirectories(to.getParent());
                        Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        } catch (IOException e) {
            errorFinish(e);
            return;
        }
        done();
    }
}
