/*
 * Has the same constructor, encode and release shape as an encoder, but does no work. It only
 * stores its parameters.
 */
package cn.alnora.record.j;

public class NullEncoder {
    private static final String TAG = "b";
    private int channelCount;
    private int sampleRate;
    private int bitRate;
    private int maxInputSize;
    private int bufferSize;
    public NullEncoder(int sampleRate, int channelCount, int bitRate, int maxInputSize) {
        this.bitRate = bitRate;
        this.sampleRate = sampleRate;
        this.maxInputSize = maxInputSize;
        this.channelCount = channelCount;
        initCodec();
    }

    private void initCodec(){

    }

    /**
     * Both arguments are ignored and the result is always null, so callers must handle null.
     */
    public byte[] encode(byte[] inputData, int readSize) {
        return null;
    }

    public void release() {}
}
