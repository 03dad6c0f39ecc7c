/*
 * Wraps file and storage operations, mostly delegated to FileUtils, as RxJava Observables whose
 * work runs only when subscribed. Each method builds its own Observable.create source. None sets a
 * scheduler, so the work runs on the subscribing thread unless the caller adds subscribeOn.
 * Results reach the observer through RxUtils, and operations with nothing to return emit the
 * shared RxVoid instance. Failure surfaces in one of three ways: caught exceptions routed to
 * RxUtils.onError, failure turned into a false or empty value, or exceptions left to escape
 * subscribe, where Observable.create reports them as errors.
 */
package com.iflytek.lab.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.util.rx.RxNoResultException;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.lab.util.rx.RxVoid;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.IOException;

public class RxFileUtils {
    /**
     * 开发限制存储空间
     */
    public final static long MIN_STORAGE_SPACE = 100 * 1024L;

    private final static String TAG = RxFileUtils.class.getName();

    /**
     * Exceptions from FileUtils.createFile are not caught here. They leave subscribe, and
     * Observable.create delivers them as an error in place of the RxVoid value.
     */
    public static Observable<RxVoid> createFile(final String filePath, final long size) {
        return Observable.create(new ObservableOnSubscribe<RxVoid>() {

            @Override
            public void subscribe(ObservableEmitter<RxVoid> emitter) throws Exception {
                FileUtils.createFile(filePath, size);
                RxUtils.onNextAndComplete(emitter, RxVoid.getInstance());
            }
        });
    }

    /**
     * This overload emits RxVoid on success and passes offset and count to FileUtils unchanged.
     * Any Exception is routed to RxUtils.onError. The (File, byte[]) and (String, String)
     * overloads emit a Boolean instead.
     */
    public static Observable<RxVoid> writeDataToFile(final String filePath, final byte[] data, final int offset, final int count) {
        return Observable.create(new ObservableOnSubscribe<RxVoid>() {

            @Override
            public void subscribe(ObservableEmitter<RxVoid> emitter) throws Exception {
                try {
                    FileUtils.writeDataToFile(filePath, data, offset, count);
                    RxUtils.onNextAndComplete(emitter, RxVoid.getInstance());
                } catch (Exception e) {
                    RxUtils.onError(emitter, e);
                }
            }
        });
    }

    public static Observable<Boolean> writeDataToFileSafe(final String filePath, final String content, final boolean append) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {

            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                RxUtils.onNextAndComplete(emitter, FileUtils.writeDataToFileSafe(filePath, content, append));
            }
        });
    }

    /**
     * Emits the Boolean from FileUtils directly and has no catch block, so a thrown exception
     * surfaces through create rather than as false.
     */
    public static Observable<Boolean> writeDataToFile(final File file, final byte[] data) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {

            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                RxUtils.onNextAndComplete(emitter, FileUtils.writeDataToFile(file, data));
            }
        });
    }


    /**
     * 读取文件
     *
     * @param file
     * @return 文件内容
     */
    public static Observable<byte[]> readFile(final File file) {
        return Observable.create(new ObservableOnSubscribe<byte[]>() {

            @Override
            public void subscribe(ObservableEmitter<byte[]> emitter) throws Exception {
                try {
                    RxUtils.onNextAndComplete(emitter, FileUtils.readFile(file));
                } catch (Exception e) {
                    RxUtils.onError(emitter, e);
                }
            }
        });
    }

    public static Observable<byte[]> readDataFromFile(final String filePath, final int offset, final int count) {
        return Observable.create(new ObservableOnSubscribe<byte[]>() {

            @Override
            public void subscribe(ObservableEmitter<byte[]> emitter) throws Exception {
                try {
                    RxUtils.onNextAndComplete(emitter, FileUtils.readDataFromFile(filePath, offset, count));
                } catch (Exception e) {
                    RxUtils.onError(emitter, e);
                }
            }
        });
    }


    public static Observable<RxVoid> deleteFile(final String filePath) {
        return Observable.create(new ObservableOnSubscribe<RxVoid>() {

            @Override
            public void subscribe(ObservableEmitter<RxVoid> emitter) throws Exception {
                FileUtils.deleteFile(filePath);
                RxUtils.onNextAndComplete(emitter, RxVoid.getInstance());
            }
        });
    }

    /**
     * 删除目录
     *
     * @param dir
     * @return 返回成功失败
     */
    public static Observable<Boolean> delDir(final File dir) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {

            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                RxUtils.onNextAndComplete(emitter, FileUtils.delDir(dir));
            }
        });
    }

    /**
     * 读取assets内的文件内容
     *
     * @param fileName
     * @return 文件内容
     */
    public static Observable<String> readAssetsContent(final Context context, final String fileName) {
        // A null result from FileUtils is replaced by an empty string, so subscribers always
        // receive a non-null String on success.
        return Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                String ret = FileUtils.readAssetsContent(context, fileName);
                RxUtils.onNextAndComplete(emitter, ret == null ? "" : ret);
            }
        });
    }

    /**
     * 获取本地存储剩余空间
     *
     * @return 剩余空间(Byte)
     */
    public static Observable<Long> getAvailableSize() {
        return Observable.create(new ObservableOnSubscribe<Long>() {

            @Override
            public void subscribe(ObservableEmitter<Long> emitter) throws Exception {
                RxUtils.onNextAndComplete(emitter, FileUtils.getAvailableSize());
            }
        });
    }

    /**
     * Computes the bytes in use on the volume holding volumeDir as (total blocks − available
     * blocks) × block size. A missing path or a non-directory throws IllegalArgumentException,
     * which the catch below passes to RxUtils.onError.
     */
    public static Observable<Long> getVolumeUesdSize(final String volumeDir) {
        return Observable.create(new ObservableOnSubscribe<Long>() {

            @Override
            public void subscribe(ObservableEmitter<Long> emitter) throws Exception {
                try {
                    File path = new File(volumeDir);
                    if (!path.exists()) {
                        throw new IllegalArgumentException("directory " + volumeDir + " do not exist");
                    }
                    if (!path.isDirectory()) {
                        throw new IllegalArgumentException("file " + volumeDir + " is not a directory");
                    }

                    StatFs stat = new StatFs(path.getPath());
                    long blockSize = 0L, availableBlocks = 0L, totalBlocks = 0l;
                    // The long getters are used above JELLY_BEAN_MR2. Older releases use the int
                    // getters, whose results widen into the same long variables.
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        blockSize = stat.getBlockSizeLong();
                        availableBlocks = stat.getAvailableBlocksLong();
                        totalBlocks = stat.getBlockCountLong();
                    } else {
                        blockSize = stat.getBlockSize();
                        availableBlocks = stat.getAvailableBlocks();
                        totalBlocks = stat.getBlockCount();
                    }
                    // Example: with 4096-byte blocks, 1,000 total and 250 available, the result is
                    // (1000 − 250) × 4096 = 3,072,000 bytes.
                    RxUtils.onNextAndComplete(emitter, (totalBlocks - availableBlocks) * blockSize);
                } catch (Throwable e) {
                    RxUtils.onError(emitter, e);
                }
            }
        });
    }

    /**
     * 获取本地存储剩余空间
     *
     * @return 剩余空间(Byte)
     */
    public static Observable<Long> getVolumeAvailableSize(final String volumeDir) {
        return Observable.create(new ObservableOnSubscribe<Long>() {

            @Override
            public void subscribe(ObservableEmitter<Long> emitter) throws Exception {
                try {
                    // Exceptions from FileUtils.getVolumeAvailableSize end the stream as errors
                    // instead of producing a size.
                    RxUtils.onNextAndComplete(emitter, FileUtils.getVolumeAvailableSize(volumeDir));
                } catch (Exception e) {
                    RxUtils.onError(emitter, e);
                }
            }
        });
    }

    /**
     * 获取应用的缓存大小
     */
    public static Observable<Long> getCacheSize() {
        // Sums FileUtils.getFileSize over the cache directory of IflyApplication.getApp(). The
        // external cache directory is added only while external storage reports MEDIA_MOUNTED.
        return Observable.create(new ObservableOnSubscribe<Long>() {

            @Override
            public void subscribe(ObservableEmitter<Long> emitter) throws Exception {
                long ret = FileUtils.getFileSize(IflyApplication.getApp().getCacheDir());
                //判断sd card是否存在
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    ret += FileUtils.getFileSize(IflyApplication.getApp().getExternalCacheDir());
                }
                RxUtils.onNextAndComplete(emitter, ret);
            }
        });
    }

    /**
     * Never emits an error. Any Throwable, including non-Exception errors, becomes false, and true
     * is emitted once FileUtils.writeDataToFile returns.
     */
    public static Observable<Boolean> writeDataToFile(final String fileName, final String content) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {

            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                try {
                    FileUtils.writeDataToFile(fileName, content);
                    RxUtils.onNextAndComplete(emitter, true);
                } catch (Throwable e) {
                    RxUtils.onNextAndComplete(emitter, false);
                }
            }
        });
    }

    /**
     * A null byte array from FileUtils is replaced by a zero-length array, while exceptions still
     * become errors.
     */
    public static Observable<byte[]> readFile(final String filePath) {
        return Observable.create(new ObservableOnSubscribe<byte[]>() {

            @Override
            public void subscribe(ObservableEmitter<byte[]> emitter) throws Exception {
                try {
                    byte[] value = FileUtils.readFile(filePath);
                    RxUtils.onNextAndComplete(emitter, value == null ? new byte[0] : value);
                } catch (Exception e) {
                    RxUtils.onError(emitter, e);
                }
            }
        });
    }

    /**
     * Unlike the byte overload, a null result is not replaced. RxNoResultException is thrown
     * inside the try, and the catch passes it to RxUtils.onError, so subscribers get an error
     * instead of a value.
     */
    public static Observable<String> readFile(final String filePath, final String charset) {
        return Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    String value = FileUtils.readFile(filePath, charset);
                    if (value == null) {
                        throw RxNoResultException.getInstance();
                    } else {
                        RxUtils.onNextAndComplete(emitter, value);
                    }

                } catch (Exception e) {
                    RxUtils.onError(emitter, e);
                }
            }
        });
    }

    /**
     * Null content becomes an empty string. There is no catch, so a thrown exception surfaces
     * through create.
     */
    public static Observable<String> readDataFromFile(final String fileName) {
        return Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                String value = FileUtils.readDataFromFile(fileName);
                RxUtils.onNextAndComplete(emitter, value == null ? "" : value);
            }
        });
    }

    /**
     * Only IOException is caught and routed to RxUtils.onError. Any other exception leaves
     * subscribe and is reported by create.
     */
    public static Observable<RxVoid> copy(final File src, final File dst) {
        return Observable.create(new ObservableOnSubscribe<RxVoid>() {

            @Override
            public void subscribe(ObservableEmitter<RxVoid> emitter) throws Exception {
                try {
                    FileUtils.copy(src, dst);
                    RxUtils.onNextAndComplete(emitter, RxVoid.getInstance());
                } catch (IOException e) {
                    RxUtils.onError(emitter, e);
                }
            }
        });
    }

    /**
     * Counterpart to copy that emits the Boolean from FileUtils.copySafe instead of RxVoid and has
     * no catch block of its own.
     */
    public static Observable<Boolean> copySafe(final File src, final File dst) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {

            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                RxUtils.onNextAndComplete(emitter, FileUtils.copySafe(src, dst));
            }
        });
    }

    /**
     * folder, filter and exactMath go to FileUtils.deleteExcept unchanged, and RxVoid is emitted
     * once that call returns.
     */
    public static Observable<RxVoid> deleteExcept(final String folder, final String filter, final boolean exactMath) {
        return Observable.create(new ObservableOnSubscribe<RxVoid>() {

            @Override
            public void subscribe(ObservableEmitter<RxVoid> emitter) throws Exception {
                FileUtils.deleteExcept(folder, filter, exactMath);
                RxUtils.onNextAndComplete(emitter, RxVoid.getInstance());
            }
        });
    }

    /**
     * The File is built at call time, before any subscription, and the actual deletion happens in
     * the File overload.
     */
    public static Observable<Boolean> delete(String fileName) {
        return delete(new File(fileName));
    }

    /**
     * Catches every Throwable and passes it to RxUtils.onError, so even non-Exception errors end
     * the stream as errors rather than escaping.
     */
    public static Observable<Boolean> delete(final File file) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {

            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                try {
                    RxUtils.onNextAndComplete(emitter, FileUtils.delete(file));
                } catch (Throwable e) {
                    RxUtils.onError(emitter, e);
                }
            }

        });
    }

}
