/*
 * Decodes and filters local log files. parseLogs gunzips a stream and reads it line by line as
 * JSON arrays of level, code, msg, cat and time. It keeps the lines that pass the config's time
 * window and per-category minimum level, collected in a BoundedLinkedList. decryptStream is a
 * separate path: it scans raw bytes for length-prefixed segments and decrypts each one with
 * AES/CBC without padding, using the key and IV from the two-argument constructor. It then gunzips
 * the segment and appends the plain bytes to the output stream. The no-argument constructor leaves
 * the cipher unset.
 */
package cn.alnora.commonsdk.log.upload;

import android.text.TextUtils;
import android.util.Log;

import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.log.BoundedLinkedList;
import cn.alnora.commonsdk.log.config.LogConfig;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;

public class LogParser {

    public static final String TAG = "c";

    private byte[] iv;
    private byte[] key;

    private Cipher cipher;
    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/CBC/NoPadding";

    /**
     * Builds the single decrypting cipher that decryptStream uses for every segment.
     * Initialisation failures are only printed.
     */
    private void initCipher() {
        SecretKeySpec secretKey = null;
        secretKey = new SecretKeySpec(key, ALGORITHM);
        try {
            cipher = Cipher.getInstance(TRANSFORMATION);
            IvParameterSpec iv1 = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv1);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
    }

    public LogParser() {

    }

    public LogParser(byte[] key, byte[] iv) {
        this.key = key;
        this.iv = iv;
        initCipher();
    }

    /**
     * The whole input is buffered into memory before any segment is scanned.
     */
    public void decryptStream(InputStream inputStream, OutputStream outputStream) {
        ByteArrayOutputStream con = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len = 0;
        try {
            while ((len = inputStream.read(buf)) >= 0) {
                con.write(buf, 0, len);
                con.flush();
            }

            byte[] allData = con.toByteArray();

            // Segment layout: a 0x01 marker, a 4-byte big-endian length, then that many bytes.
            // Example: 01 00 00 00 10 followed by 16 bytes gives dataLen 16.
            int i = 0;
            while (i < allData.length) {
                if (allData[i] == 0x1 && i + 4 < allData.length) {
                    int head1 = (allData[++i] & 0xFF) << 24;
                    int head2 = (allData[++i] & 0xFF) << 16;
                    int head3 = (allData[++i] & 0xFF) << 8;
                    int head4 = allData[++i] & 0xFF;

                    int dataLen = head1 | head2 | head3 | head4;
                    // A zero length, or a negative one because the top bit is set, is not treated
                    // as a segment. Scanning resumes after the four length bytes.
                    if (dataLen > 0) {
                        int type = -1;
                        int start = i;
                        int end = start + dataLen;

                        // 是否还有下一段
                        if ((allData.length - start - 1) == dataLen) {
                            // 只有这一段
                            type = 0;
                        } else if ((allData.length - start - 1) > dataLen) {
                            // end is the index of the segment's last byte, so end + 1 is the byte
                            // right after it. That byte is either a 0 separator or the 0x01 marker
                            // of the next segment.
                            if (0 == allData[end + 1]) {
                                // 段后紧跟 0
                                type = 1;
                            } else if (1 == allData[end + 1]) {
                                // 段后紧跟 1
                                type = 2;
                            }
                        }
                        // Invalid cases are a segment that runs past the data or one followed by
                        // another byte value. continue skips the i++ at the bottom, so scanning
                        // restarts one byte after the marker.
                        if (type == -1) {
                            // 长度不合法 从段头的下一字节继续查找
                            i -= 3;
                            continue;
                        }

                        byte[] data = new byte[dataLen];
                        // The pre-increment moves i from the last length byte to the first data
                        // byte.
                        System.arraycopy(allData, ++i, data, 0, dataLen);
                        ByteArrayOutputStream decryptBos = new ByteArrayOutputStream();
                        GZIPInputStream gzipInputStream = null;
                        try {
                            decryptBos.reset();

                            ByteArrayInputStream ds = new ByteArrayInputStream(data);
                            // Each segment is decrypted and then gunzipped. If this fails, the
                            // error is logged and only the bytes decoded so far are written.
                            CipherInputStream cipherInputStream = new CipherInputStream(ds, cipher);
                            gzipInputStream = new GZIPInputStream(cipherInputStream);

                            while ((len = gzipInputStream.read(buf)) >= 0) {
                                decryptBos.write(buf, 0, len);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, " error : " + e.getMessage());
                            e.printStackTrace();
                        }

                        // 完成一段
                        try {
                            byte[] bytes = decryptBos.toByteArray();
                            decryptBos.reset();

                            // An IOException from the output stream stops decoding of all
                            // remaining segments.
                            outputStream.write(bytes);
                            if (gzipInputStream != null) {
                                gzipInputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                        // Example: marker at 0, length bytes 1 to 4 and dataLen 16 give end 20. If
                        // byte 21 is 0, type 1 and the final i++ leave i at 22, the next marker.
                        i = end;
                        if (type == 1) {
                            i++;
                        }
                    }
                }
                i++;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 日志解析入口
     *
     * @param in 本地 Logan 日志文件
     */
    public LinkedList<JSONArray> parseLogs(InputStream in, LogConfig config) {

        // Also returns null when maxCount is not negative and rangeSeconds is 0, since neither
        // mode applies.
        if (config == null || config.levelFilter == null) return null;

        BoundedLinkedList<JSONArray> logMsgList = null;
        long beginTime = -1L;

        // Count mode: there is no time window, and the list is bounded to the absolute value of
        // maxCount.
        if (config.maxCount < 0) {
            long maxSize = Math.abs(config.maxCount);
            logMsgList = new BoundedLinkedList<>(maxSize);

        } else if (Math.abs(config.rangeSeconds) > 0) {
            // Range mode: a timestamp of 1,000,000 ms with rangeSeconds 60 gives a beginTime of
            // 940,000. The cap is maxCount, or 100 when maxCount is 0.
            beginTime = config.timestamp - Math.abs(config.rangeSeconds) * 1000;
            long maxSize = config.maxCount > 0 ? config.maxCount : 100;
            logMsgList = new BoundedLinkedList<>(maxSize);
        }

        if (logMsgList == null) return null;

        try {
            // 文件解压缩
            GZIPInputStream gzipInputStream = new GZIPInputStream(in);

            // The file is gzip-compressed text with one JSON array per line. An IOException,
            // including one from a stream that is not gzip, ends reading and returns what was
            // collected.
            BufferedReader reader = new BufferedReader(new InputStreamReader(gzipInputStream));
            String line;
            // 逐行解析 日志
            while ((line = reader.readLine()) != null) {
                LogUtils.verboseWithTag(TAG, " log msg : " + line);
                // 剩余最大日志数 退出
                if (config.maxCount > 0 && logMsgList.size() >= config.maxCount) {
                    // In range mode reading stops once the cap is reached, so the earliest
                    // matching lines in the file are kept. Count mode never stops early and leaves
                    // the limit to the list.
                    break;
                } else if (config.maxCount == 0 && logMsgList.size() >= 100) {
                    break;
                }

                addLogItem(logMsgList, beginTime, line, config);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The original stream is closed here after both normal and failed reads.
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return logMsgList;
    }

    /**
     * 解析到一条完整的日志
     *
     * @param logList   分集合
     * @param beginTime 开始时间范围
     * @param log       日志信息
     * @param config    配置信息
     */
    private void addLogItem(BoundedLinkedList<JSONArray> logList,
                            long beginTime, String log, LogConfig config) {
        try {
            // A line that is not a JSON array throws, is caught below and is skipped.
            JSONArray logJSONArray = new JSONArray(log);
            // {level, code, msg, cat, time}
            String level = logJSONArray.optString(0); // 0 lowest 10 debug 20 info 30 warn 40 error 50 fatal
            String cat = logJSONArray.optString(3);
            String time = logJSONArray.optString(4);

            if (TextUtils.isEmpty(level) || TextUtils.isEmpty(cat) || TextUtils.isEmpty(time))
                return;
            // 判断 在范围之内
            if (beginTime > 0) {
                // time is read as milliseconds. A non-numeric value throws and the line is
                // skipped. The check applies only in range mode, where beginTime is positive.
                if (Long.valueOf(time) < beginTime) {
                    return;
                }
            }

            // 输出类型级别筛选
            Integer validLevel = config.levelFilter.get(cat);
            // 类型标识为空 获取默认级别标识
            if (validLevel == null) {
                // Example: with levelFilter native 20 and default 40, a native record at level 10
                // is dropped and one at 30 is kept. A url record needs level 40.
                validLevel = config.levelFilter.get("default");
            }
            // 依旧为空 则没有包含该类型 不返回
            if (validLevel == null) {
                return;
            }
            // 超过 级别 则认定合法
            if (Long.valueOf(level) >= validLevel) {
                //合法加入到 返回列表中
                logList.add(logJSONArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
