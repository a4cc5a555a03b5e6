/* Stand-in for ExoPlayer 2.11 (served by no registry here), under the shrunk names the app calls: ui.SubtitleView (real name): a(List) = setCues, a(int,float) = setFixedTextSize. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.exoplayer2.p1.a_2;

import java.util.List;

/** Shows the current subtitle cues, one line each, centred. */
public class SubtitleView extends TextView {

    public SubtitleView(Context context) {
        this(context, null);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
    }

    /** setCues. */
    public void a(List<CharSequence> cues) {
        // Cues become plain lines joined by newlines and drawn bottom-centred, whereas ExoPlayer
        // lays out each cue at its own position.
        setText(cues == null || cues.isEmpty() ? "" : TextUtils.join("\n", cues));
    }

    /** setFixedTextSize(unit, size). */
    public void a(int unit, float size) {
        setTextSize(unit, size);
    }

    public void setStyle(a_2 style) {
        setTextColor(style.foregroundColor);
        setBackgroundColor(style.backgroundColor);
        if (style.typeface != null) {
            setTypeface(style.typeface);
        }
    }
}
