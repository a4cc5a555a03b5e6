/* Stand-in for the Chivox aiengine speech-evaluation SDK (served by no registry here): only what the app calls. */
package com.chivox.aiengine;

/** One result of an evaluation: its JSON text, and whether it is the last. */
public class EvalResult {
    private final String text;
    private final boolean last;

    EvalResult(String text, boolean last) {
        this.text = text;
        this.last = last;
    }

    public String text() {
        return text;
    }

    public boolean isLast() {
        return last;
    }
}
