/*
 * Robolectric tests that feed a shadowed AudioRecord a tone, drive RecordManager through start,
 * stop, destroy and a refused second start, and check the written MP3 and WAV files. Each
 * recording is started through start(), which sets the tone source and config before the manager's
 * start. Heard collects the callbacks. The tests then wait on the main looper until enough bytes
 * or an outcome arrive. release cancels any audio recording and clears the source after each test,
 * so a later test does not meet a running recording or an old source.
 */
package cn.alnora.record.i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import cn.alnora.record.RecordCallback;
import cn.alnora.record.e.RecordFormat;
import cn.alnora.record.f.RecordException;
import cn.alnora.record.h.RecordConfig;
import cn.alnora.record.h.RecordItem;
import cn.alnora.record.h.RecordType;
import cn.alnora.testing.Microphone;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The recorder of the speech evaluation: 16 kHz mono PCM from the microphone, kept as WAV or
 * encoded to MP3 by the Java LAME (cn.alnora.lame.mp3.Mp3Encoder over jump3r).
 */
@RunWith(RobolectricTestRunner.class)
public class RecordManagerTest {

    @After
    public void release() {
        RecordManager.getInstance(app()).cancel(RecordType.AUDIO);
        ShadowAudioRecord.clearSource();
    }

    private static Application app() {
        return ApplicationProvider.getApplicationContext();
    }

    /** What a recording reported: the bytes handed on, its result, its error. */
    private static final class Heard implements RecordCallback {
        final AtomicInteger bytes = new AtomicInteger();
        /**
         * Starts at -1 so a test can tell that no level was reported.
         */
        final AtomicInteger db = new AtomicInteger(-1);
        final AtomicReference<RecordItem> result = new AtomicReference<>();
        final AtomicReference<Exception> error = new AtomicReference<>();

        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(int progress, int db) {
            this.db.set(db);
        }

        @Override
        public void onData(byte[] data, int length, boolean canceled) {
            // Counts length rather than the array size, so only the filled part of each buffer is
            // added.
            bytes.addAndGet(length);
        }

        @Override
        public void onError(Exception e) {
            error.set(e);
        }

        @Override
        public void onResult(RecordItem item) {
            result.set(item);
        }
    }

    /** Starts recording the tone in the format into dir/name (a name of its own when name is null). */
    private static RecordManager start(int format, File dir, String name, Heard heard) {
        // The source has to be set before start so that the recorder reads the tone.
        ShadowAudioRecord.setSource(Microphone.TONE);
        RecordConfig config = new RecordConfig();
        config.format = format;
        RecordManager manager = RecordManager.getInstance(app());
        manager.setConfig(config);
        RecordItem item = new RecordItem();
        item.type = RecordType.AUDIO;
        // The directory path goes into fileName and the name into filePath, as RecordItem is
        // filled here.
        item.fileName = dir.getAbsolutePath();
        item.filePath = name;
        manager.start(item, heard);
        return manager;
    }

    /** Records the tone for a moment in the format into dir/name. */
    private static Heard record(int format, String name) {
        Heard heard = new Heard();
        RecordManager manager = start(format, new File(app().getFilesDir(), "record"), name, heard);
        // Stopping only after more than 32000 bytes ensures the file holds audio beyond any
        // header.
        StubBackend.awaitMain(() -> heard.bytes.get() > 32000);
        manager.stop(RecordType.AUDIO);
        // Waiting for either outcome lets a failing recording end the wait, and the next line then
        // reports its error.
        StubBackend.awaitMain(() -> heard.result.get() != null || heard.error.get() != null);
        assertNull(heard.error.get());
        return heard;
    }

    private static byte[] file(String name) throws IOException {
        return Files.readAllBytes(new File(new File(app().getFilesDir(), "record"), name).toPath());
    }

    @Test
    public void anMp3RecordingIsEncodedToMpegAudioFrames() throws IOException {
        Heard heard = record(RecordFormat.FORMAT_MP3, "answer.mp3");
        assertEquals("answer.mp3", heard.result.get().filePath);
        byte[] mp3 = file("answer.mp3");
        // an MPEG-2 (16 kHz) layer III frame header, and what was handed on is what was written
        assertEquals(0xFF, mp3[0] & 0xFF);
        // A second header byte of 0xF3 gives 7 here, 2 in the version bits and 1 in the layer
        // bits.
        assertEquals(0x7, (mp3[1] >> 5) & 0x7);
        assertEquals(2, (mp3[1] >> 3) & 0x3);
        assertEquals(1, (mp3[1] >> 1) & 0x3);
        // The file must hold at least every byte handed to onData.
        assertTrue(mp3.length >= heard.bytes.get());
    }

    @Test
    public void aWavRecordingReportsTheLevelOfTheToneItHears() {
        Heard heard = record(RecordFormat.FORMAT_WAV, "level.wav");
        // the tone's mean amplitude is 8000 * 2 / pi, about 5093, and 20 * log10(5094) is 74 dB
        assertTrue(String.valueOf(heard.db.get()), heard.db.get() >= 73 && heard.db.get() <= 75);
    }

    @Test
    public void aRecordingDestroyedWhileReadingEndsWithoutAnErrorAndItsFileClosed() throws IOException {
        File dir = new File(app().getFilesDir(), "destroyed");
        Heard heard = new Heard();
        RecordManager manager = start(RecordFormat.FORMAT_WAV, dir, null, heard);
        StubBackend.awaitMain(() -> heard.bytes.get() > 32000);
        // Destroy rather than stop, so no result is expected, only a closed file.
        manager.destroy(RecordType.AUDIO);
        // Gives the recording thread time to finish and post any callbacks.
        Screens.idle(500);

        assertNull(heard.error.get());
        assertNull(heard.result.get());
        // the cancelled recording's file is finished as a WAV file
        File[] kept = dir.listFiles();
        assertEquals(1, kept.length);
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(kept[0].toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // The data size at offset 40 is the file length less the 44-byte header, so a 32044-byte
        // file must read 32000.
        assertEquals(wav.capacity() - 44, wav.getInt(40));
    }

    @Test
    public void aWavRecordingCarriesItsSizesAndASecondStartIsRefused() throws IOException {
        Heard first = new Heard();
        RecordManager manager = start(RecordFormat.FORMAT_WAV, new File(app().getFilesDir(), "record"), "answer.wav", first);
        Heard second = new Heard();
        RecordItem again = new RecordItem();
        again.type = RecordType.AUDIO;
        // The second start comes while the first is still recording, and its error is checked at
        // once with no wait.
        manager.start(again, second);
        assertEquals(99304, ((RecordException) second.error.get()).getErrorCode());
        StubBackend.awaitMain(() -> first.bytes.get() > 32000);
        manager.stop(RecordType.AUDIO);
        StubBackend.awaitMain(() -> first.result.get() != null);
        // Gives the file time to be finished after the result arrives.
        Screens.idle(100);

        ByteBuffer wav = ByteBuffer.wrap(file("answer.wav")).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav.array(), 0, 4));
        assertEquals("WAVE", new String(wav.array(), 8, 4));
        // Offset 24 holds the sample rate.
        assertEquals(16000, wav.getInt(24));
        // The RIFF size excludes the 4-byte "RIFF" tag and the size field itself.
        assertEquals(wav.capacity() - 8, wav.getInt(4));
        assertEquals(wav.capacity() - 44, wav.getInt(40));
        // Every byte handed on must land in the data chunk.
        assertEquals(first.bytes.get(), wav.getInt(40));
    }
}
