/*
 * Finds root directories of storage volumes. getStorageDirs gathers the primary external storage
 * directory and the volume roots reached from the app's external files directories. Below KitKat
 * it also adds writable mounts found under /storage and /mnt, then keeps one directory per
 * distinct block size and count. listFilesFiltered lists only subdirectories that every given
 * filter accepts, and the mount walk uses it too.
 */
package com.alnedex.hmreader.app.biz.shelf;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class StorageUtils {

    /**
     * Breadth-first walk: a readable, writable directory with space is taken as a mount and not
     * descended into, and any other directory is replaced by its subdirectories. An unreadable
     * directory lists none, which ends that branch.
     */
    private static Collection<File> collectMountedStorage() {
        Collection<File> files = new LinkedList<>();
        LinkedList<File> targetDirs = new LinkedList<>();
        targetDirs.add(new File("/storage"));
        targetDirs.add(new File("/mnt"));
        File target;
        while (!targetDirs.isEmpty()) {
            target = targetDirs.pop();
            if (target.canWrite() && target.canRead() && target.getTotalSpace() > 0) {
                files.add(target);
            } else {
                targetDirs.addAll(listFilesFiltered(target));
            }
        }

        return files;
    }

    public static Collection<File> getStorageDirs(Context context) {
        Collection<File> dirs = new LinkedList<>();
        dirs.add(Environment.getExternalStorageDirectory());
        dirs.addAll(collectStorageRoots(context));
        // Below KitKat only one external files directory is available, so mounts are also searched
        // on the file system.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            dirs.addAll(collectMountedStorage());
        }
        // One volume can be reached through several of these paths, and deduping collapses them.
        return dedupeByCapacity(dirs);
    }

    // Directories whose volumes report the same block size and block count are treated as one storage.
    private static Collection<File> dedupeByCapacity(Collection<File> targetFiles) {
        Map<String, File> fileMap = new LinkedHashMap<>();
        for (File file : targetFiles) {
            try {
                StatFs stats = new StatFs(file.getAbsolutePath());
                long blockSize, blockCount;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    blockSize = stats.getBlockSizeLong();
                    blockCount = stats.getBlockCountLong();
                } else {
                    blockSize = stats.getBlockSize();
                    blockCount = stats.getBlockCount();
                }
                // Example: 4096-byte blocks times 1000000 blocks give key 4096*1000000. The first
                // directory with a key wins, and insertion order puts the primary external storage
                // directory first. A path StatFs cannot read throws and is skipped.
                String key = new StringBuilder().append(blockSize).append("*").append(blockCount).toString();
                if (!fileMap.containsKey(key)) {
                    fileMap.put(key, file);
                }
            } catch (Throwable e) {
                continue;
            }
        }

        return fileMap.values();
    }

    /**
     * With no filters every subdirectory passes and plain files never do. A null from listFiles
     * becomes an empty list, and the returned list is fixed-size.
     */
    public static List<File> listFilesFiltered(File dir, FileFilter... fileFilters) {
        File[] files = dir.listFiles(new AllOfFileFilter(fileFilters));
        if (files == null) {
            files = new File[0];
        }
        return Arrays.asList(files);
    }

    private static Collection<File> collectStorageRoots(Context context) {
        Collection<File> collection = new LinkedList<>();

        // Each app-specific external directory is widened to its volume root. The parent walk below
        // stops at the first parent that cannot be read or reports a different total space, and the
        // last directory that passed is added.
        for (File file : getExternalFilesDirs(context)) {
            final long totalSpace = file.getTotalSpace();
            File root = file;
            File diskRoot = file.getParentFile();
            while (diskRoot != null) {
                if (!diskRoot.canRead() || diskRoot.getTotalSpace() != totalSpace) {
                    break;
                }
                root = diskRoot;
                diskRoot = diskRoot.getParentFile();
            }
            collection.add(root);
        }

        return collection;
    }

    private static List<File> getExternalFilesDirs(Context context) {
        List<File> externalDirs = new LinkedList<>();
        File[] dirs;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dirs = context.getExternalFilesDirs(null);
        } else {
            dirs = new File[]{context.getExternalFilesDir(null)};
        }

        // Null entries, for volumes not currently available, are dropped.
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir != null) externalDirs.add(dir);
            }
        }

        return externalDirs;
    }

}
