/*
 * File helpers that zip a directory tree into one archive and unpack an archive into a directory.
 */
package br.com.pelveria.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {

    private ZipUtils() {
    }

    /**
     * Writes every file under dir into zipFile, named relative to dir.
     */
    public static void zipDirectory(final String dir, final String zipFile) throws IOException {
        final Path root = Paths.get(dir);
        final List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            // Only regular files are kept, so empty directories get no entry.
            files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (final Path file : files) {
                // Entry names always use '/', so a\b.txt under dir on Windows becomes "a/b.txt".
                zip.putNextEntry(new ZipEntry(root.relativize(file).toString().replace(File.separatorChar, '/')));
                Files.copy(file, zip);
                zip.closeEntry();
            }
        }
    }

    public static void decompress(final File zip, final File dir) throws IOException {
        try (ZipFile zipFile = new ZipFile(zip)) {
            final Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                final ZipEntry entry = entries.nextElement();
                final File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    // A directory entry only creates the directory and copies nothing.
                    file.mkdirs();
                    continue;
                }
                // Creates missing parents because an archive need not list a directory entry
                // before its files.
                file.getParentFile().mkdirs();
                // An existing file at that path is overwritten.
                Files.copy(zipFile.getInputStream(entry), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
