/*
 * Runs an on-device image-display test as a state machine that advances one step per call to tick,
 * but only when the marumasign.selftest property names a working directory. It opens the menu,
 * fills in an image source, places a sign, uses the item until the pending write is consumed, and
 * waits until the expected image URL is counted as drawn. Counters are fed through onLookup and
 * onDrawn. Progress is coordinated with an external process through marker files in the directory.
 * Every outcome goes through finish, which writes result.txt and then quits the client after a
 * countdown.
 */
package obvino.obvino_sign.core;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.sign.SignSpec;
import obvino.obvino_sign.core.ui.UiRoot;

/**
 * 実機での画像表示テスト。UI から看板を用意して置き、画像が描画されるかを確かめて結果をファイルに書き出す。
 */
final class SelfTest {
    /**
     * Step codes double as indexes into STEP_NAMES, so the two must stay in the same order.
     */
    private static final int WAIT_WORLD = 0;
    private static final int OPEN_UI = 1;
    private static final int FILL = 2;
    private static final int WAIT_WRITE_MODE = 3;
    private static final int USE_ITEM = 4;
    private static final int WAIT_RENDER = 5;
    private static final int LOOK_AT_SIGN = 6;
    private static final int WAIT_MOVE = 7;
    private static final int WAIT_ITEM = 8;
    private static final int FINISHED = 9;

    private static final String[] STEP_NAMES = {
            "WAIT_WORLD", "OPEN_UI", "FILL", "WAIT_WRITE_MODE", "USE_ITEM",
            "WAIT_RENDER", "LOOK_AT_SIGN", "WAIT_MOVE", "WAIT_ITEM", "FINISHED"
    };

    /**
     * Limits are in ticks; WAIT_WORLD treats 160 ticks as 8 seconds, so 2400 is about two minutes.
     */
    private static final int STEP_TIMEOUT = 2400;       // 通常ステップの上限
    private static final int ITEM_TIMEOUT = 300;        // アイテム画像の描画待ちの上限

    private final Platform platform;
    private final File directory;
    private final String[] images;

    // 現在試験中の画像と、その描画回数
    private int index;
    /**
     * While null, onDrawn counts nothing; it is volatile so that writes made by whichever thread
     * calls onDrawn are seen by tick.
     */
    private volatile String expectedUrl;
    private volatile int drawnCount;
    private final StringBuilder summary = new StringBuilder();

    // アイテム表示試験：外部から渡されたアイテムの画像が描画されるか
    private final boolean checkItem = Boolean.getBoolean("marumasign.selftest.item");
    /**
     * Ticks within WAIT_ITEM at which the item URL arrived and item-view.txt was written; -1 means
     * not yet.
     */
    private int itemGivenAt = -1;
    private int itemViewAt = -1;

    // 指定があれば起動後にこのサーバーへ自動で接続する
    private final String server = System.getProperty("marumasign.selftest.server", "");
    /**
     * True while a join attempt is outstanding, so no second attempt starts until it is cleared.
     */
    private boolean joining;
    private int joinAttempts;

    // 事実の記録
    private volatile int lookups;
    private volatile int recognised;

    private int step = WAIT_WORLD;
    private int ticksInStep;
    /**
     * Reused: in WAIT_WORLD it counts consecutive in-world ticks, and in WAIT_MOVE it holds the
     * tick when moved-N.txt was first seen; both paths reset it to 0 before leaving.
     */
    private int worldTicks;
    private int useAttempts;
    /**
     * -1 while the test runs; finish sets it to 100.
     */
    private int quitCountdown = -1;

    private SelfTest(Platform platform, File directory, String[] images) {
        this.platform = platform;
        this.directory = directory;
        this.images = images;
    }

    /** システムプロパティが指定された時だけ自己テストを返す。 */
    static SelfTest createIfRequested(Platform platform) {
        String dir = System.getProperty("marumasign.selftest");
        if (dir == null || dir.isEmpty()) return null;
        String image = System.getProperty("marumasign.selftest.image", "");
        MarumaSign.LOGGER.info("Self test enabled: " + dir);
        // Images are separated by '|', so "a.png|b.png" tests a.png and then b.png; an empty
        // property gives one empty source.
        return new SelfTest(platform, new File(dir), image.split("\\|"));
    }

    /** 看板の検索回数と、認識できた回数を数える。 */
    void onLookup(boolean found) {
        lookups++;
        if (found) recognised++;
    }

    /** 期待する URL の画像が描画された回数を数える。 */
    void onDrawn(SignImage image) {
        // The volatile field is read once, so the null check and the comparison see the same
        // value.
        String expected = expectedUrl;
        if (expected != null && expected.equals(image.spec.url)) drawnCount++;
    }

    private void next(int nextStep) {
        step = nextStep;
        ticksInStep = 0;
    }

    void tick() {
        // After finish, quit runs on the 101st tick, because the decrement happens after the
        // comparison with zero.
        if (quitCountdown >= 0) {
            if (quitCountdown-- == 0) platform.quit();
            return;
        }
        if (step == FINISHED) return;
        // Pre-increment makes ticksInStep 1 on a step's first run, which the one-shot checks rely
        // on; WAIT_WORLD allows 7200 ticks, every other step 2400.
        if (++ticksInStep > (step == WAIT_WORLD ? 7200 : STEP_TIMEOUT)) {
            // ワールド入場待ち（step 0）は長く待つ。通常ステップは上限で失敗
            finish(false, "Timed out at step " + STEP_NAMES[step]
                    + (step == WAIT_RENDER ? " (signs looked up " + lookups + " times, recognised "
                    + recognised + " times)" : ""));
            return;
        }
        // A runtime exception inside a step becomes a FAIL result instead of propagating out of
        // tick.
        try {
            run();
        } catch (RuntimeException e) {
            MarumaSign.LOGGER.error("Self test failed", e);
            finish(false, "Exception at step " + STEP_NAMES[step] + ": " + e);
        }
    }

    private void run() {
        UiRoot ui = MarumaSign.ui();
        switch (step) {
            case WAIT_WORLD -> {
                // ワールド未参加なら自動で接続を試みる（最大6回）
                if (!server.isEmpty() && !platform.isInWorld()) {
                    // An attempt still pending after 800 ticks is dropped. Each successful start
                    // resets ticksInStep, which also restarts the WAIT_WORLD timeout, for up to
                    // six attempts.
                    if (joining && ticksInStep > 800) joining = false;  // 約40秒で再試行
                    if (!joining && ticksInStep > 60 && joinAttempts < 6) {
                        int colon = server.lastIndexOf(':');
                        joining = platform.selfTestJoin(server.substring(0, colon),
                                Integer.parseInt(server.substring(colon + 1)));
                        if (joining) {
                            joinAttempts++;
                            ticksInStep = 0;
                        }
                    }
                }
                // 8秒間続けてワールドに居たら次へ進む
                worldTicks = platform.isInWorld() ? worldTicks + 1 : 0;
                if (worldTicks > 160) {
                    worldTicks = 0;
                    next(OPEN_UI);
                }
            }
            case OPEN_UI -> {
                if (ticksInStep == 1) MarumaSign.openMenu();
                // The menu is opened once; the step advances only once the UI reports open and
                // more than 10 ticks have passed.
                if (ui.isOpen() && ticksInStep > 10) next(FILL);
            }
            case FILL -> {
                if (ticksInStep == 1) {
                    ui.charTyped('x');
                    ui.keyPressed(1, 0);
                    ui.mainPage().setSource(images[index]);
                    ui.mainPage().setParameters(1f, 1f, 0f, 1f, 0f, 0f, 0f, 0f);
                }
                // Placement waits until tick 20, after the source and parameters were set on tick
                // 1.
                if (ticksInStep == 20) {
                    ui.mainPage().place();
                    next(WAIT_WRITE_MODE);
                }
            }
            case WAIT_WRITE_MODE -> {
                // A pending write means placement produced sign text. If SignSpec.parse returns
                // null, expectedUrl stays null, nothing is counted, and WAIT_RENDER eventually
                // times out.
                if (MarumaSign.hasPendingWrite()) {
                    // 書き込み予定のテキストから、描画を待つ画像の URL を得る
                    SignSpec spec = SignSpec.parse(MarumaSign.pendingWriteText());
                    drawnCount = 0;
                    expectedUrl = spec == null ? null : spec.url;
                    useAttempts = 0;
                    next(USE_ITEM);
                } else if (!ui.mainPage().isBusy() && ticksInStep > 5) {
                    finish(false, "Could not prepare the sign: " + ui.mainPage().statusText());
                }
            }
            case USE_ITEM -> {
                if (!MarumaSign.hasPendingWrite()) {
                    next(WAIT_RENDER);
                } else if (ticksInStep % 40 == 20) {
                    if (++useAttempts > 20) {
                        finish(false, "The sign edit screen did not open");
                    } else {
                        platform.selfTestLook(50f);          // 見下ろしてアイテムを使う
                        platform.selfTestUseItem();
                    }
                }
            }
            case WAIT_RENDER -> {
                // 正面を向いて、期待する画像が描画されるのを待つ
                platform.selfTestLook(0f);
                // The image must be drawn at least once, and at least 40 ticks must pass.
                if (drawnCount > 0 && ticksInStep > 40) next(LOOK_AT_SIGN);
            }
            case LOOK_AT_SIGN -> {
                // 正面、見下ろし、正面の順に視線を変え、各時点で外部へ合図のファイルを書き出す
                if (ticksInStep < 60) platform.selfTestLook(0f);
                if (ticksInStep == 20) writeFile("view-" + index + ".txt", "ready\n");
                if (ticksInStep >= 60 && ticksInStep < 140) platform.selfTestLook(50f);
                if (ticksInStep == 90) writeFile("sign-view-" + index + ".txt", "ready\n");
                if (ticksInStep >= 140) platform.selfTestLook(0f);
                if (ticksInStep == 150) {
                    if (summary.length() > 0) summary.append(", ");
                    summary.append(new File(images[index]).getName())
                            .append(" rendered ").append(drawnCount).append(" times");
                    // The next image takes priority; the item check runs only after the last
                    // image.
                    if (index + 1 < images.length) {
                        writeFile("move-" + index + ".txt", "ready\n");
                        next(WAIT_MOVE);
                    } else if (checkItem) {
                        // 期待値は外部から渡されるアイテムの URL に切り替える
                        expectedUrl = null;
                        writeFile("item-request.txt", "ready\n");
                        next(WAIT_ITEM);
                    } else {
                        finish(true, summary.toString());
                    }
                }
            }
            case WAIT_MOVE -> {
                // 外部での移動完了を待ち、少し置いてから次の画像へ
                if (new File(directory, "moved-" + index + ".txt").isFile()) {
                    // Example: moved-N.txt seen at tick 30 means the step advances at tick 111.
                    if (worldTicks == 0) worldTicks = ticksInStep;
                    if (ticksInStep - worldTicks > 80) {
                        worldTicks = 0;
                        // Clearing expectedUrl stops counting until the next image's sign text is
                        // parsed; index then selects the next source in FILL.
                        expectedUrl = null;
                        index++;
                        next(OPEN_UI);
                    }
                }
            }
            case WAIT_ITEM -> {
                if (itemGivenAt < 0) {
                    String url = readFile("item-given.txt");
                    if (url != null) {
                        // アイテムの画像 URL を期待値にして描画回数を数え直す
                        drawnCount = 0;
                        // Trimmed, so a trailing newline in the file does not break the URL
                        // comparison.
                        expectedUrl = url.trim();
                        itemGivenAt = ticksInStep;
                    }
                } else if (itemViewAt < 0) {
                    if (drawnCount > 0 && ticksInStep - itemGivenAt > 40) {
                        writeFile("item-view.txt", "ready\n");
                        itemViewAt = ticksInStep;
                    } else if (ticksInStep - itemGivenAt > ITEM_TIMEOUT) {
                        finish(true, summary + ", item not rendered");
                    }
                } else if (ticksInStep - itemViewAt > 60) {
                    finish(true, summary + ", item rendered " + drawnCount + " times");
                }
            }
            default -> {
            }
        }
    }

    /** 外部プロセスとのファイルによる受け渡し */
    private String readFile(String name) {
        File file = new File(directory, name);
        if (!file.isFile()) return null;
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    private void writeFile(String name, String content) {
        try {
            // The directory is created on demand. Write errors are only logged, so a lost marker
            // file leaves the external side waiting instead of stopping the test.
            if (!directory.isDirectory() && !directory.mkdirs()) {
                throw new IOException("Cannot create " + directory);
            }
            Files.write(new File(directory, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            MarumaSign.LOGGER.error("Failed to write " + name, e);
        }
    }

    private void finish(boolean ok, String detail) {
        step = FINISHED;
        // result.txt holds OK or FAIL, the detail, and then the minecraft and loader lines.
        String result = (ok ? "OK" : "FAIL") + "\n" + detail + "\n"
                + "minecraft=" + platform.minecraftVersion() + "\n"
                + "loader=" + platform.loaderName() + "\n";
        MarumaSign.LOGGER.info("Self test result: " + (ok ? "OK" : "FAIL") + " - " + detail);
        writeFile("result.txt", result);
        quitCountdown = 100;
    }
}
