/*
 * Runs MainPage.place against a local FileHost. Its upload and shorten endpoints reach the code
 * through the marumasign.uploadUrl and marumasign.shortenUrl system properties. The host starts
 * once for the class, and each test opens the menu in a world, places a source and reads the link
 * back from the pending sign text with SignSpec.parse. Http.download then checks that the link
 * serves the original bytes. Tests that change lineLength or the upload URL restore them
 * afterwards, so the shared host and settings stay as they were set up.
 */
package obvino.obvino_sign.core.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import marumasign.filehost.FileHost;
import obvino.obvino_sign.core.Lang;
import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.Pictures;
import obvino.obvino_sign.core.TestPlatform;
import obvino.obvino_sign.core.net.Http;
import obvino.obvino_sign.core.sign.SignSpec;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Place for local files and long links: MainPage.place against the file host stand-in. */
class PlaceFileTest {
    private static FileHost host;
    private final TestPlatform platform = TestPlatform.get();
    private MainPage page;

    @TempDir
    Path folder;

    @BeforeAll
    static void startHost() throws Exception {
        // Port 0; the port in use is read back later through host.port().
        host = FileHost.start(0);
        System.setProperty("marumasign.uploadUrl", host.uploadUrl());
        System.setProperty("marumasign.shortenUrl", host.shortenUrl());
    }

    @AfterAll
    static void stopHost() {
        host.stop();
        // The properties are cleared after the host stops, so other test classes find them unset.
        System.clearProperty("marumasign.uploadUrl");
        System.clearProperty("marumasign.shortenUrl");
    }

    @BeforeEach
    void open() {
        platform.inWorld = true;
        MarumaSign.openMenu();
        page = MarumaSign.ui().mainPage();
    }

    @AfterEach
    void close() {
        // One test shrinks lineLength to 5; restoring 80 here keeps the next test unaffected.
        platform.lineLength = 80;
        if (MarumaSign.ui().isOpen()) platform.closeUi();
    }

    /** Places the source and returns the link written into the pending sign text, or null. */
    private String place(String source) {
        page.setSource(source);
        page.place();
        // Upload and shortening run while the page is busy, so the helper returns only after they
        // finish.
        platform.tickUntil("the upload", 20000, () -> !page.isBusy());
        String[] lines = MarumaSign.takePendingWrite();
        // Null when Place failed and wrote nothing; otherwise only the URL of the parsed sign
        // text.
        return lines == null ? null : SignSpec.parse(String.join("", lines)).url;
    }

    private byte[] picture(String name) throws Exception {
        // A 4x4 PNG of one colour is written under name in the temporary folder, and its bytes are
        // returned for comparison.
        byte[] png = Pictures.png(Pictures.image(4, 4, 0xFF336699));
        Files.write(folder.resolve(name), png);
        return png;
    }

    @Test
    void aLocalPictureIsUploadedAndItsLinkServesTheSameBytes() throws Exception {
        byte[] png = picture("upload.png");
        String link = place(folder.resolve("upload.png").toString());
        // The upload link points at this host's port.
        assertTrue(link.startsWith("http://127.0.0.1:" + host.port() + "/"), link);
        assertArrayEquals(png, Http.download(link));
    }

    @Test
    void aLinkTooLongForFourLinesIsShortenedAndStillReachesThePicture() throws Exception {
        byte[] png = picture("long.png");
        // The file is uploaded first, so the long link still leads to a real file once it is
        // shortened.
        String uploaded = Http.upload(folder.resolve("long.png").toFile());
        String link = place(uploaded + "?" + "x".repeat(400));
        // The extra 400 characters would exceed four lines of 80; the shortened link must be at
        // most 64 characters and still download the same PNG.
        assertTrue(link.length() <= 64, link);
        assertArrayEquals(png, Http.download(link));
    }

    @Test
    void aTextStillTooLongAfterShorteningIsAnError() throws Exception {
        // With lines of 5, even a shortened link cannot fit, so Place reports the text as too long
        // and writes nothing.
        platform.lineLength = 5;
        assertEquals(null, place("http://127.0.0.1:1/picture.png"));
        assertTrue(page.statusText().startsWith("The sign text is too long"), page.statusText());
    }

    @Test
    void aRefusedUploadShowsUploadFailed() throws Exception {
        picture("refused.png");
        File file = folder.resolve("refused.png").toFile();
        // Port 1 refuses the upload; finally puts the host's URL back for the other tests.
        System.setProperty("marumasign.uploadUrl", "http://127.0.0.1:1/upload");
        try {
            assertEquals(null, place(file.getPath()));
        } finally {
            System.setProperty("marumasign.uploadUrl", host.uploadUrl());
        }
        // Formatting the message with an empty argument gives its fixed prefix, which the status
        // must start with.
        String failed = Lang.get("ui.status.upload_failed", "");
        assertTrue(page.statusText().startsWith(failed), page.statusText());
    }
}
