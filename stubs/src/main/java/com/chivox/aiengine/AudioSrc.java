/* Stand-in for the Chivox aiengine speech-evaluation SDK (served by no registry here): only what the app calls. */
package com.chivox.aiengine;

import java.io.File;

/** Where the evaluated audio comes from. */
public class AudioSrc {
    /** The engine's own recorder; recordParam.saveFile is where the recording is kept. */
    public static class InnerRecorder {
        public final RecordParam recordParam = new RecordParam();

        public static class RecordParam {
            public File saveFile;
        }
    }
}
