/*
 * Makes a short video with sound and a sound-only WAV once for the class, using the external
 * ffmpeg program. Each file is then loaded as a sign through TestServer to check its texture, and
 * MediaTools' thumbnail and playability checks run on the same files. ffmpeg must be on the path,
 * and a non-zero exit fails the setup. The clips live in a static temporary directory, so every
 * test reads the same files.
 */
package obvino.obvino_sign.core.media;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.TestPlatform;
import obvino.obvino_sign.core.TestServer;
import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.sign.TextureEntry;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Media on signs, and the media parts of the menu and of Place, on clips made with ffmpeg. */
class MediaTest {
    @TempDir
    static Path folder;
    private static File clip;
    private static File sound;

    private final TestPlatform platform = TestPlatform.get();

    private static void ffmpeg(String... arguments) throws IOException, InterruptedException {
        // Four fixed arguments go first: only errors are logged, and -y overwrites outputs without
        // asking. The caller's arguments are copied after them.
        String[] command = new String[arguments.length + 4];
        command[0] = "ffmpeg";
        command[1] = "-loglevel";
        command[2] = "error";
        command[3] = "-y";
        System.arraycopy(arguments, 0, command, 4, arguments.length);
        // inheritIO shows ffmpeg's errors in the test output; waitFor blocks until the process
        // ends, and exit code 0 is required.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    @BeforeAll
    static void makeClips() throws Exception {
        clip = folder.resolve("clip.mp4").toFile();
        sound = folder.resolve("sound.wav").toFile();
        // lavfi sources need no input files: a 64x48 test pattern at 10 frames per second and a
        // 440 Hz tone, cut to 1 second. +faststart puts the MP4 index at the front of the file.
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=64x48:rate=10", "-f", "lavfi", "-i", "sine=frequency=440",
                "-t", "1", "-c:v", "mpeg4", "-c:a", "aac", "-movflags", "+faststart", clip.getPath());
        // The WAV holds only audio, which is what the speaker-placeholder test needs.
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440", "-t", "1", sound.getPath());
    }

    private SignImage load(File file) throws IOException {
        // The file is served under its own name, so its extension stays in the URL.
        String url = TestServer.get().put("/" + file.getName(), Files.readAllBytes(file.toPath()));
        SignImage image = MarumaSign.sign(url + "|0|0|0|1|1|0|0|0");
        // Waits until the entry leaves LOADING; callers check isLoaded themselves.
        platform.tickUntil(url, 30000, () -> image.textureEntry().state() != TextureEntry.LOADING);
        return image;
    }

    @Test
    void theSignTextureReceivesTheClipsFramesAtItsSize() throws IOException {
        SignImage image = load(clip);
        assertTrue(image.isLoaded());
        TestPlatform.Texture texture = (TestPlatform.Texture) image.texture(1.0);
        // The texture takes the clip's own 64x48 size.
        assertEquals(64, texture.width);
        assertEquals(48, texture.height);
        // Drawing the sign uses the session, which uploads each new frame.
        platform.tickUntil("a video frame", 30000, () -> image.texture(1.0) != null && texture.updates > 0);
        // The test pattern is mostly coloured, so more than half of the pixels must have non-zero
        // RGB once a frame has been uploaded.
        int colored = 0;
        for (int pixel : texture.pixels) if ((pixel & 0xFFFFFF) != 0) colored++;
        assertTrue(colored > texture.pixels.length / 2);
    }

    @Test
    void aSoundOnlyFileShowsTheSpeakerPlaceholder() throws IOException {
        SignImage image = load(sound);
        assertTrue(image.isLoaded());
        TestPlatform.Texture speaker = (TestPlatform.Texture) image.texture(1.0);
        // A path the server never received must end in ERROR, which gives the error placeholder to
        // compare against.
        SignImage failed = MarumaSign.sign(TestServer.get().url("/absent.wav") + "|0|0|0|1|1|0|0|0");
        platform.tickUntil("the error placeholder", 30000, () -> failed.textureEntry().state() == TextureEntry.ERROR);
        // The speaker placeholder is a different texture from the error one, and the entry reports
        // the speaker's width.
        assertNotEquals(failed.texture(), speaker);
        assertEquals(image.textureEntry().width(), speaker.width);
    }

    @Test
    void mediaToolsThumbnailAClipAndRefuseAFileThatIsNoMedia() throws IOException {
        // The thumbnail keeps the clip's 64x48 size.
        BufferedImage thumbnail = MediaTools.thumbnail(clip.getPath());
        assertEquals(64, thumbnail.getWidth());
        assertEquals(48, thumbnail.getHeight());
        assertTrue(MediaTools.isPlayable(clip));
        assertTrue(MediaTools.isPlayable(sound));

        // An .mp4 name with text content shows that detection looks at the content, not the
        // extension: the file is not playable and has no thumbnail.
        File text = folder.resolve("notes.mp4").toFile();
        Files.writeString(text.toPath(), "not a video");
        assertFalse(MediaTools.isPlayable(text));
        assertEquals(null, MediaTools.thumbnail(text.getPath()));
    }
}
