/*
 * Copies bundled assets or given bytes into local storage for resource files. extractAsset either
 * copies an asset as one file into the CHIVOX_DIR folder, or unzips it into a folder under the
 * storage root named after the asset without its extension. It skips the unzip when an MD5 stored
 * next to the files matches the asset. saveResourceBytes writes raw bytes into the same CHIVOX_DIR
 * folder. All three public entry points build paths from getChivoxRootPath or the storage root,
 * and failures inside them are logged and returned as null.
 */
package cn.alnora.course.study.util;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import cn.alnora.commonsdk.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * chivox资源管理
 * 解压缩
 */
public class ChiVoxHelper {

    private static String TAG = "ChiVoxHelper";
    public static final String PROVISION_FILE_NAME = "aiengine.provision";
    public static final String CHIVOX_DIR = "chivox";
    /**
     * The 4096-byte chunk size shared by the unzip, copy and MD5 loops and by the unzip stream's
     * buffer.
     */
    private static int BUFFER_SIZE = 4096;

    /**
     * Joins lines with their line breaks dropped. It is used to read the stored .md5sum, a single
     * hex line, so nothing is lost.
     */
    private static String readFileToString(File file) throws IOException {
        StringBuffer fileData = new StringBuffer();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        String line;
        while (null != (line = reader.readLine())) {
            fileData.append(line);
        }

        reader.close();
        return fileData.toString();
    }

    /**
     * Works depth-first: subdirectories are emptied before they are deleted, then the directory
     * itself goes. A plain file passed in is left untouched.
     */
    private static void deleteRecursively(File directory) {
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteRecursively(files[i]);
                }
                files[i].delete();
            }

            directory.delete();
        }
    }

    /**
     * FileWriter uses the default charset; the hex digest written here is plain ASCII, so the
     * charset doesn't change the bytes.
     */
    private static void writeStringToFile(File file, String data)
            throws IOException {
        FileWriter writer = new FileWriter(file);

        writer.write(data);
        writer.close();
    }

    /**
     * Writes entries under directory by their stored names, creating parent folders for files
     * whose directory entry hasn't appeared yet.
     */
    private static void unzipToDirectory(InputStream is, File directory)
            throws IOException {
        ZipInputStream in = new ZipInputStream(new BufferedInputStream(is,
                BUFFER_SIZE));
        while (true) {
            ZipEntry entry = in.getNextEntry();
            if (entry == null) {
                break;
            } else {
                if (entry.isDirectory()) {
                    new File(directory, entry.getName()).mkdirs();
                } else {
                    File file = new File(directory, entry.getName());
                    File parentDir = file.getParentFile();
                    if (parentDir != null && !parentDir.exists()) {
                        parentDir.mkdirs();
                    }
                    byte data[] = new byte[BUFFER_SIZE];
                    OutputStream out = new FileOutputStream(file);
                    while (true) {
                        // read returns -1 at the end of the current entry, which ends this file's
                        // copy; getNextEntry then moves on to the next entry.
                        int count = in.read(data, 0, BUFFER_SIZE);
                        if (count <= 0) {
                            break;
                        }
                        out.write(data, 0, count);
                    }
                    out.flush();
                    out.close();

                    Log.d(TAG, file.getAbsolutePath());
                }
            }
        }

        // Closing the zip stream also closes is through the buffered wrapper.
        in.close();
        is.close();
    }

    /**
     * The trailing separator lets a file name be appended directly, for example
     * root/chivox/aiengine.provision.
     */
    public static String getChivoxRootPath() {
        return FileUtils.getRootPath() + File.separator + CHIVOX_DIR + File.separator;
    }

    /**
     * The bytes replace any existing file with that name. It returns the absolute path, or null
     * after any exception.
     */
    public static String saveResourceBytes(Context context, String resourceName, byte[] resourceBytes) {
        try {
            String chivoxRootPath = getChivoxRootPath();
            File chivoxDirectory = new File(chivoxRootPath);
            if (!chivoxDirectory.exists()) {
                chivoxDirectory.mkdirs();
            }
            // resourceName is appended as given, because the root path already ends with a
            // separator.
            String tagetFilePath = chivoxRootPath + resourceName;
            File targetFile = new File(tagetFilePath);
            if (targetFile.exists()) {
                targetFile.delete();
            }

            writeBytesToFile(resourceBytes, targetFile);

            return targetFile.getAbsolutePath();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public static String extractAsset(Context context, String filename, boolean uncompress) {
        try {
            if (uncompress) {
                // Strips the last extension: res.zip becomes res, a.b.zip becomes a.b, and a name
                // with no dot stays as it is.
                String dirName = filename.replaceAll("\\.[^.]*$", "");
                // The unzip target sits directly under the storage root, not inside the folder
                // used for single-file copies.
                File chivoxDirectory = new File(FileUtils.getRootPath());
                File directory = new File(chivoxDirectory, dirName);

                // The asset is read once in full to hash it, then opened again below for
                // unzipping.
                String md5 = md5Hex(context.getAssets().open(filename));
                File md5File = new File(directory, ".md5sum");
                // An existing folder whose .md5sum equals the asset's current hash is returned
                // unchanged; a folder with a missing or different hash is deleted and rebuilt.
                if (directory.isDirectory()) {
                    if (md5File.isFile()) {
                        if (readFileToString(md5File).equals(md5)) {
                            return directory.getAbsolutePath();
                        }
                    }

                    deleteRecursively(directory);
                }

                unzipToDirectory(context.getAssets().open(filename), directory);

                // The hash is written after unzipping, so an unzip that throws leaves no matching
                // hash and is redone on the next call.
                writeStringToFile(md5File, md5);

                return directory.getAbsolutePath();
            }

            String chivoxRootPath = getChivoxRootPath();
            File chivoxDirectory = new File(chivoxRootPath);
            if (!chivoxDirectory.exists()) {
                chivoxDirectory.mkdirs();
            }

            String tagetFilePath = chivoxRootPath + filename;
            File targetFile = new File(tagetFilePath);
            if (targetFile.exists()) {
                targetFile.delete();
            }
            // copyStreamToFile closes both the asset stream and the output file.
            copyStreamToFile(context.getAssets().open(filename), targetFile);

            return targetFile.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "failed to extract resource", e);
            return null;
        }
    }

    private static void writeBytesToFile(byte[] resourceBytes, File targetFile) throws Exception {
        FileOutputStream targetFos = new FileOutputStream(targetFile);
        targetFos.write(resourceBytes);
        targetFos.close();
    }

    private static void copyStreamToFile(InputStream is,
                                         File file) throws Exception {
        byte data[] = new byte[BUFFER_SIZE];

        OutputStream out = new FileOutputStream(file);
        while (true) {
            int count = is.read(data, 0, BUFFER_SIZE);
            if (count <= 0) {
                break;
            }
            out.write(data, 0, count);
        }

        is.close();
        out.close();
    }

    /**
     * Copies the first size bytes of data and Base64-encodes them on one line; a size larger than
     * data.length makes arraycopy throw.
     */
    private static String encodeBase64Prefix(byte[] data, int size) {
        byte[] temp = new byte[size];
        System.arraycopy(data, 0, temp, 0, size);
        String baseStr = Base64.encodeToString(temp, Base64.NO_WRAP);
        Log.d(TAG, " baseStr : " + baseStr);
        return baseStr;
    }

    /**
     * Feeds str.length() bytes of the default-charset encoding to SHA-1 and returns the hex
     * digest, or null if the digest can't be created; for ASCII text that covers the whole string.
     */
    private static String sha1Hex(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte digest[] = str.getBytes();
            md.update(digest, 0, str.length());

            return toHexString(md.digest());
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Writes two lowercase hex digits per byte. The & 0xff maps negative bytes into 0..255, and
     * values under 16 get a leading zero: -1 gives ff and 10 gives 0a.
     */
    private static String toHexString(byte[] buf) {
        StringBuffer strbuf = new StringBuffer(buf.length * 2);
        int i;

        for (i = 0; i < buf.length; i++) {
            int val = ((int) buf[i]) & 0xff;

            if (val < 16) {
                strbuf.append('0');
            }
            strbuf.append(Integer.toHexString(val));
        }

        return strbuf.toString();
    }

    /**
     * Streams the input through MD5 in chunks and closes it; returns null if any step throws.
     */
    private static String md5Hex(InputStream is) {
        byte data[] = new byte[BUFFER_SIZE];
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");

            while (true) {
                int count = is.read(data, 0, BUFFER_SIZE);
                if (count <= 0) {
                    break;
                }

                md5.update(data, 0, count);
            }

            is.close();

            return toHexString(md5.digest());
        } catch (Exception ex) {
            return null;
        }
    }

}
