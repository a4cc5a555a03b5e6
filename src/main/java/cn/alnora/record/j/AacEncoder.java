/*
 * Runs an Android MediaCodec AAC-LC encoder that turns chunks of raw 16-bit PCM into
 * self-contained ADTS frames. The constructor configures and starts the codec. Each encode call
 * queues one input chunk, then drains every output buffer the codec has ready. It puts a 7-byte
 * ADTS header in front of each one and hands it to the registered DataListener. After release the
 * codec is null, so encode returns at once. The codec and the shared BufferInfo are used without
 * any synchronization.
 */
package cn.alnora.record.j;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AacEncoder {
    private static final String TAG = "a";
    private DataListener callback;
    public interface DataListener {
        void onEncoded(byte[] data);
    }

    /**
     * The value is in microseconds, so each dequeue waits at most 0.2 ms.
     */
    private static final int TIMEOUT_US = 200;//-1为阻塞模式等待可用缓存，>0为超时阻塞
    private static final int ADTS_HEADER_SIZE = 7;
    private MediaCodec codec;
    private int channelCount;
    private int sampleRate;
    private int bitRate;
    /**
     * Reused for every dequeueOutputBuffer call. It holds the offset, size and flags of the
     * current output buffer.
     */
    private MediaCodec.BufferInfo bufferInfo;
    private int maxInputSize;
    public AacEncoder(int sampleRate, int channelCount, int bitRate, int maxInputSize) {
        this.bitRate = bitRate;
        this.sampleRate = sampleRate;
        this.maxInputSize = maxInputSize;
        this.channelCount = channelCount;
        initCodec();
    }

    /**
     * Only IOException is caught. If creation fails, the error is printed and codec stays null,
     * which turns encode and release into no-ops.
     */
    private void initCodec(){
        try {
            MediaFormat mediaFormat = MediaFormat.createAudioFormat(
                    MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxInputSize);
            mediaFormat.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
            mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);

            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            bufferInfo = new MediaCodec.BufferInfo();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setCallback(DataListener callback) {
        this.callback = callback;
    }

    public void encode(byte[] inputData) {
        if (codec == null) return;
        // 填充输入数据到编码器
        int inputBufferIndex = codec.dequeueInputBuffer(TIMEOUT_US);
        // If no input buffer frees up within the timeout, this chunk is not queued, but the drain
        // below still runs.
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferIndex);
            inputBuffer.clear();
            // inputData must fit the codec input buffer, whose size is hinted by maxInputSize.
            // Otherwise put throws BufferOverflowException.
            inputBuffer.put(inputData);
            inputBuffer.limit(inputData.length);
            // The presentation time is always 0 and no flags are set, so this call never signals
            // end of stream.
            codec.queueInputBuffer(inputBufferIndex, 0, inputData.length, 0, 0);
        }
        // 获取编码后的输出数据
        int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
        // Loops until dequeue returns a negative status, such as try-again-later or a format
        // change. Any of these ends the drain for this call.
        while (true) {
            if (outputBufferIndex < 0) break;
            // Codec-config buffers carry codec-specific setup data. They are released without
            // output because each ADTS header already carries the profile, rate index and channel
            // count.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                codec.releaseOutputBuffer(outputBufferIndex, false);
                outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
                continue;
            }
            int aacSize = bufferInfo.size;// 编码后的 AAC 数据大小
            // 每个数据包 = ADTS头 + AAC数据
            int aacPacketSize = ADTS_HEADER_SIZE + aacSize;
            ByteBuffer outputBuffer = codec.getOutputBuffer(outputBufferIndex);
            outputBuffer.position(bufferInfo.offset);
            outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
            // The ADTS frame length counts the header too. For example, a 300-byte AAC frame gives
            // a 307-byte packet. The header fills bytes 0 to 6 first, and the payload is then
            // copied from index 7.
            byte[] aacData = new byte[aacPacketSize];
            AdtsUtils.writeAdtsHeader(MediaCodecInfo.CodecProfileLevel.AACObjectLC, sampleRate, channelCount, aacData, aacPacketSize);
            outputBuffer.get(aacData, ADTS_HEADER_SIZE, aacSize);
            outputBuffer.position(bufferInfo.offset);
            // The listener runs on the caller's thread before the output buffer is released, and
            // it gets a new array each time.
            if (callback != null) callback.onEncoded(aacData);
            codec.releaseOutputBuffer(outputBufferIndex, false);
            // 循环获取后续的输出数据
            outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
        }
    }

    /**
     * A second call returns at once, because codec is already null.
     */
    public void release() {
        if (codec == null) return;
        codec.stop();
        codec.release();
        codec = null;
    }
}
