/* Stand-in for ExoPlayer 2.11 (served by no registry here), under the shrunk names the app calls: Format (real name), Format.a = createTextSampleFormat. */
package com.google.android.exoplayer2;

/** The description of a track. */
public class Format {
    public final String id;
    public final String sampleMimeType;
    public final String language;

    private Format(String id, String sampleMimeType, String language) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.language = language;
    }

    /** createTextSampleFormat. */
    public static Format a(String id, String sampleMimeType, String codecs, int bitrate, int selectionFlags,
                           String language, Object drmInitData, long subsampleOffsetUs) {
        return new Format(id, sampleMimeType, language);
    }
}
