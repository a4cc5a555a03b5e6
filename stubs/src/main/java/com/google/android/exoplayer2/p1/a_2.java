/* Stand-in for ExoPlayer 2.11 (served by no registry here), under the shrunk names the app calls: p1.a_2 = text.CaptionStyleCompat. */
package com.google.android.exoplayer2.p1;

import android.graphics.Typeface;

/** Subtitle colours and typeface. */
public class a_2 {
    public final int foregroundColor;
    public final int backgroundColor;
    public final int windowColor;
    public final int edgeType;
    public final int edgeColor;
    public final Typeface typeface;

    public a_2(int foregroundColor, int backgroundColor, int windowColor, int edgeType, int edgeColor,
               Typeface typeface) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.windowColor = windowColor;
        this.edgeType = edgeType;
        this.edgeColor = edgeColor;
        this.typeface = typeface;
    }
}
