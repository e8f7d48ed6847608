/*
 * Builds the editor page that turns a local file or web link, plus size, position and rotation
 * values, into sign text. Each edit to the source restarts a countdown that tick() runs down
 * before a background thread loads a preview, and a generation counter drops results from loads
 * that a newer edit has overtaken. Placing runs on a second worker thread. On that thread local
 * files are checked by their starting bytes, packed into GLB when they are other glTF files,
 * uploaded and cached by path, length and modification time, and the sign text is shortened if it
 * is too long. Both workers hand their results back through root.platform.execute, where the busy
 * flag, status and preview widgets are updated.
 */
package obvino.obvino_sign.core.ui;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obvino.obvino_sign.core.Config;
import obvino.obvino_sign.core.Lang;
import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.gltf.GltfLoader;
import obvino.obvino_sign.core.gltf.GltfPacker;
import obvino.obvino_sign.core.gltf.GltfPreview;
import obvino.obvino_sign.core.gltf.GltfScene;
import obvino.obvino_sign.core.image.DecodedImage;
import obvino.obvino_sign.core.image.ImageLoader;
import obvino.obvino_sign.core.media.MediaTools;
import obvino.obvino_sign.core.net.Http;
import obvino.obvino_sign.core.sign.SignSpec;

/** The main editor page. */
public final class MainPage extends Page {
    /**
     * Ticks to wait after the last source edit before a preview load starts. sourceChanged sets
     * the countdown to 8, and tick() lets it fall 8, 7, … 0, so the load runs on the ninth tick
     * after the last edit and typing a path does not start one load per keystroke.
     */
    private static final int PREVIEW_DELAY = 8;

    private final TextField source;
    private final Button browse;
    private final NumberField width;
    private final NumberField height;
    private final NumberField posX;
    private final NumberField posY;
    private final NumberField posZ;
    private final NumberField rotX;
    private final NumberField rotY;
    private final NumberField rotZ;
    private final NumberField threads;
    private final NumberField volume;
    private final Button clearCache;
    private final ImageView preview;
    private final Label previewInfo;
    private final Label status;
    private final Button place;

    /**
     * True while the place worker runs; place() and file drops do nothing while it is set.
     */
    private boolean busy;
    /**
     * A value of -1 means no preview load is pending.
     */
    private int previewCountdown = -1;
    /**
     * Raised on every source edit. loadPreview captures it, and a finished load applies its result
     * only if the value is still the same.
     */
    private int previewGeneration;
    /**
     * Maps "path|length|lastModified" to the uploaded URL, so placing the same unchanged file
     * again skips the upload. Every access is inside synchronized (uploaded) because upload() runs
     * on worker threads.
     */
    private final Map<String, String> uploaded = new HashMap<String, String>();

    /**
     * Lays out every widget at fixed pixel bounds. The order of add() calls matters: Page
     * hit-tests from the last added widget backwards and cycles focus in add order.
     */
    MainPage(final UiRoot root) {
        super(root);
        add(new GroupBox(Lang.get("ui.group.image")).bounds(12, 34, 344, 78));
        add(new Label(Lang.get("ui.source")).bounds(22, 50, 324, 14));
        source = add(new TextField().onChange(this::sourceChanged));
        source.bounds(22, 66, 244, 21);
        browse = add(new Button(Lang.get("ui.browse"), this::openBrowser));
        browse.bounds(272, 65, 74, 23);
        // The drop hint is only added when the platform reports file-drop support. It is disabled,
        // so it gets no hover highlight and Page ignores presses on it.
        if (root.platform.supportsFileDrop()) {
            add(new Label(Lang.get("ui.drop_hint")).bounds(22, 91, 324, 14)).enabled = false;
        }

        add(new GroupBox(Lang.get("ui.group.size")).bounds(12, 116, 110, 106));
        // Size rows start at 1 with a 0.1 step. Like all rows built by numberRow, they are clamped
        // to -1000..1000.
        width = numberRow(Lang.get("ui.width"), 22, 134, 36, 56, 1f, 0.1f);
        height = numberRow(Lang.get("ui.height"), 22, 162, 36, 56, 1f, 0.1f);

        add(new GroupBox(Lang.get("ui.group.position")).bounds(128, 116, 110, 106));
        posX = numberRow("X", 138, 134, 18, 74, 0f, 0.1f);
        posY = numberRow("Y", 138, 162, 18, 74, 0f, 0.1f);
        posZ = numberRow("Z", 138, 190, 18, 74, 0f, 0.1f);

        add(new GroupBox(Lang.get("ui.group.rotation")).bounds(244, 116, 112, 106));
        // Rotation rows step by 5 per spin instead of 0.1.
        rotX = numberRow("X", 254, 134, 18, 76, 0f, 5f);
        rotY = numberRow("Y", 254, 162, 18, 76, 0f, 5f);
        rotZ = numberRow("Z", 254, 190, 18, 76, 0f, 5f);

        final Config config = MarumaSign.config();

        add(new GroupBox(Lang.get("ui.group.settings")).bounds(12, 226, 344, 80));
        add(new Label(Lang.get("ui.threads")).bounds(22, 246, 136, 21));
        // Integer field from 1 to 32, seeded from the config. Every change is written straight
        // back to the config.
        threads = add(new NumberField(config.getMaxThreads(), 1f, 32f, 1f, true));
        threads.bounds(160, 246, 48, 21);
        threads.onChange(() -> config.setMaxThreads(Math.round(threads.getValue())));
        clearCache = add(new Button(Lang.get("ui.clear_cache"), this::clearCache));
        clearCache.bounds(216, 245, 132, 23);
        add(new Label(Lang.get("ui.volume")).bounds(22, 274, 136, 21));
        // Integer volume field from 0 to 100 with a step of 5, also written back to the config on
        // each change.
        volume = add(new NumberField(config.getVolume(), 0f, 100f, 5f, true));
        volume.bounds(160, 274, 48, 21);
        volume.onChange(() -> config.setVolume(Math.round(volume.getValue())));

        add(new GroupBox(Lang.get("ui.group.preview")).bounds(364, 34, 172, 272));
        preview = add(new ImageView());
        preview.bounds(372, 52, 156, 228);
        preview.setPlaceholder(Lang.get("ui.preview.none"));
        previewInfo = add(new Label(""));
        previewInfo.bounds(372, 284, 156, 14);

        status = add(new Label(Lang.get("ui.status.ready")));
        status.bounds(12, 318, 524, 16);

        place = add(new Button(Lang.get("ui.place"), this::place));
        place.bounds(318, 344, 128, 24);
        // Cancel only closes the root UI; it is not disabled while busy, unlike place.
        final Button cancel = add(new Button(Lang.get("ui.cancel"), new Runnable() {
            @Override
            public void run() {
                root.close();
            }
        }));
        cancel.bounds(452, 344, 84, 24);
        // Page clicks defaultButton on key 9 and cancelButton on key 10 when the focused widget
        // does not use the key.
        defaultButton = place;
        cancelButton = cancel;
    }

    /**
     * Adds a label and, labelWidth + 4 pixels to its right, a non-integer field clamped to
     * -1000..1000. For example, the width row has its label at x 22 and its 56-pixel field at x
     * 62.
     */
    private NumberField numberRow(final String label, final int x, final int y,
                                  final int labelWidth, final int fieldWidth, final float value, final float step) {
        add(new Label(label).bounds(x, y, labelWidth, 21));
        final NumberField field = add(new NumberField(value, -1000f, 1000f, step, false));
        field.bounds(x + labelWidth + 4, y, fieldWidth, 21);
        return field;
    }

    @Override
    public String title() {
        return "MarumaSign";
    }

    @Override
    public void shown() {
        // Focus goes to the source only when nothing is focused, so returning to this page keeps
        // the earlier focus.
        if (focus == null) setFocus(source);
    }

    /**
     * Calls sourceChanged itself so the preview countdown restarts after a drop or a pick from the
     * file browser.
     */
    public void setSource(final String value) {
        source.setText(value);
        sourceChanged();
    }

    public String getSource() {
        // Trimmed, so a source of only spaces counts as empty.
        return source.getText().trim();
    }

    public boolean isBusy() {
        return busy;
    }

    private String statusText = "";

    /** The current status message. */
    public String statusText() {
        return statusText;
    }

    /**
     * Keeps the plain text for statusText() and shows it in the error colour when error is set.
     */
    private void setStatus(final String text, final boolean error) {
        statusText = text;
        status.setText(text, error ? Theme.ERROR_TEXT : Theme.TEXT);
    }

    /**
     * Only place, browse and source are locked; the number fields and cancel stay usable while an
     * upload runs.
     */
    private void setBusy(final boolean value) {
        busy = value;
        place.enabled = !value;
        browse.enabled = !value;
        source.enabled = !value;
        repaint();
    }

    @Override
    public void filesDropped(final List<File> files) {
        if (busy) return;
        // Only the first dropped file is used.
        setSource(files.get(0).getAbsolutePath());
    }

    private void openBrowser() {
        root.showPage(new FileBrowserPage(root, this));
    }

    private void clearCache() {
        // Clearing is refused while MarumaSign.signs() reports busy, and the refusal is shown as
        // an error status.
        if (MarumaSign.signs().isBusy()) {
            setStatus(Lang.get("ui.status.cache_busy"), true);
            return;
        }
        MarumaSign.signs().clearCache();
        setStatus(Lang.get("ui.status.cache_cleared"), false);
    }

    private void sourceChanged() {
        previewGeneration++;
        previewCountdown = PREVIEW_DELAY;
    }

    @Override
    public void tick() {
        if (previewCountdown < 0) return;
        // Post-decrement: a countdown of 0 passes this check, becomes -1 and triggers exactly one
        // load.
        if (previewCountdown-- > 0) return;
        loadPreview();
    }

    /** The first bytes of the file, at most 16. */
    private static byte[] readHead(final File file) throws IOException {
        // A missing path or a directory fails here with a localised message, which place() shows
        // as the status.
        if (!file.isFile()) {
            throw new IOException(Lang.get("ui.status.file_not_found", file.getPath()));
        }
        final byte[] head = new byte[16];
        final InputStream input = new FileInputStream(file);
        final int length;
        try {
            // A single read is enough for the type check. read returns -1 on an empty file, so it
            // is clamped to 0 and the copy below is empty.
            length = Math.max(0, input.read(head));
        } finally {
            input.close();
        }
        // Trimmed to the bytes actually read, so the type checks see no trailing zeros.
        return Arrays.copyOf(head, length);
    }

    /** The file contents when it is an accepted image file, else null. */
    private static byte[] readImageFile(final File file) throws IOException {
        final byte[] head = readHead(file);
        // Returns null rather than failing for non-images, so callers can go on to try the model
        // and media paths.
        if (!ImageLoader.isSupportedImage(head, head.length)) return null;
        // The size limit applies only to files already known to be images: 10485760 bytes, which
        // is 10 × 1024 × 1024, the 10 shown in the message.
        if (file.length() > 10485760L) {
            throw new IOException(Lang.get("ui.status.file_too_large", Integer.valueOf(10)));
        }
        return Files.readAllBytes(file.toPath());
    }

    /** Whether the file is a 3D model. */
    private static boolean isModelFile(final File file) throws IOException {
        final byte[] head = readHead(file);
        return ImageLoader.isModel(head, head.length);
    }

    private static BufferedImage toBufferedImage(final DecodedImage image) {
        final BufferedImage result = new BufferedImage(image.width, image.height, BufferedImage.TYPE_INT_ARGB);
        // Only the first frame is copied, as ARGB ints with a row stride equal to the width.
        result.setRGB(0, 0, image.width, image.height, image.frames[0], 0, image.width);
        return result;
    }

    private static final int MODEL_PREVIEW_SIZE = 256;

    /**
     * Runs on the UI thread from tick(). An empty source resets the preview without starting a
     * worker.
     */
    private void loadPreview() {
        final String text = getSource();
        final int generation = previewGeneration;
        if (text.isEmpty()) {
            preview.setImage(null);
            preview.setPlaceholder(Lang.get("ui.preview.none"));
            previewInfo.setText("");
            return;
        }
        // Clears the old image at once so a stale preview is not shown while the new one loads.
        preview.setImage(null);
        preview.setPlaceholder(Lang.get("ui.preview.loading"));
        previewInfo.setText("");
        worker("MarumaSign-Preview", () -> {
            BufferedImage image = null;
            String info = "";
            try {
                // Links and local files are both judged by their starting bytes.
                final boolean[] isImage = new boolean[1];
                byte[] bytes;
                GltfScene model = null;
                if (Http.isHttpUrl(text)) {
                    // The check accepts only images or models, and the download is capped at
                    // 67108864 bytes. A null result below is treated as neither image nor model.
                    bytes = Http.download(text, new Http.HeadCheck() {
                        @Override
                        public boolean accept(final byte[] head, final int length) {
                            isImage[0] = ImageLoader.isSupportedImage(head, length);
                            return isImage[0] || ImageLoader.isModel(head, length);
                        }
                    }, 67108864);
                    // A model is parsed only when something was downloaded and the head check did
                    // not mark it as an image.
                    if (bytes != null && !isImage[0]) model = ImageLoader.model(text, bytes);
                } else {
                    final File file = new File(text);
                    bytes = readImageFile(file);
                    // A local file is tried as an image first and then as a model. If both tests
                    // fail, bytes and model stay null and the media thumbnail is used.
                    if (bytes == null && isModelFile(file)) model = loadModelFile(file);
                }
                if (model != null) {
                    image = GltfPreview.render(model, 0f, MODEL_PREVIEW_SIZE);
                    info = Lang.get("ui.preview.model", model.model().triangleCount());
                } else {
                    if (bytes != null) {
                        final DecodedImage decoded = ImageLoader.decode(bytes);
                        image = toBufferedImage(decoded);
                    } else {
                        // Any source that is neither image nor model, including a link the head
                        // check rejected, falls back to a media thumbnail.
                        image = MediaTools.thumbnail(text);
                    }
                    // For example, "640 x 480". Models show a triangle count instead.
                    if (image != null) info = image.getWidth() + " x " + image.getHeight();
                }
            } catch (final Exception ignored) {
                // The preview stays empty when loading fails.
            }
            final BufferedImage result = image;
            final String resultInfo = info;
            // Widget updates are posted back to the platform thread instead of being made from
            // this worker.
            root.platform.execute(new Runnable() {
                @Override
                public void run() {
                    // A load started at generation 3 is dropped if an edit has since raised the
                    // counter to 4; the newer load fills the preview instead.
                    if (generation != previewGeneration) return;
                    preview.setImage(result);
                    // The "failed" placeholder appears only when no image came out, including
                    // after a swallowed exception.
                    preview.setPlaceholder(Lang.get(result == null ? "ui.preview.failed" : "ui.preview.none"));
                    previewInfo.setText(resultInfo);
                }
            });
        });
    }

    private static void worker(final String name, final Runnable task) {
        final Thread thread = new Thread(task, name);
        // A daemon thread does not keep the JVM alive if the game exits mid-load.
        thread.setDaemon(true);
        thread.start();
    }

    private SignSpec spec() {
        // The URL is left empty here and filled in later by withUrl. Rotation is passed in Z, Y, X
        // order.
        return new SignSpec("", posX.getValue(), posY.getValue(), posZ.getValue(),
                width.getValue(), height.getValue(), rotZ.getValue(), rotY.getValue(), rotX.getValue());
    }

    /**
     * Builds the sign text and hands it to the platform to be written, then
     * closes the editor. Shortening and uploading happen off the UI thread.
     */
    public void place() {
        if (busy) return;
        final String text = getSource();
        if (text.isEmpty()) {
            setStatus(Lang.get("ui.status.no_source"), true);
            return;
        }
        if (!root.platform.isInWorld()) {
            setStatus(Lang.get("ui.status.not_in_world"), true);
            return;
        }
        // The sign text may be at most four times the platform's maximum line length; a line limit
        // of 50 allows 200 characters.
        final int capacity = root.platform.maxSignLineLength() * 4;
        // The spec is read on the UI thread before the worker starts, so the worker never touches
        // the widgets.
        final SignSpec spec = spec();
        setBusy(true);
        worker("MarumaSign-Upload", () -> {
            String url;
            String error = null;
            String signText = null;
            try {
                // Links are used as they are; local files are checked and uploaded first.
                url = Http.isHttpUrl(text) ? text : upload(new File(text));
                signText = spec.withUrl(url).toText();
                // Shortening is tried only when the text is over capacity, and the length is
                // checked again afterwards because the short URL can still be too long.
                if (signText.length() > capacity) {
                    progress(Lang.get("ui.status.shortening"));
                    url = Http.shorten(url);
                    signText = spec.withUrl(url).toText();
                }
                if (signText.length() > capacity) {
                    error = Lang.get("ui.status.too_long", signText.length(), capacity);
                }
            } catch (final Exception e) {
                MarumaSign.LOGGER.info("Could not prepare the sign text: " + e);
                // Falls back to toString() when the exception has no message, so the status is
                // never set to null.
                error = e.getMessage() != null ? e.getMessage() : e.toString();
            }
            final String resultError = error;
            final String resultText = signText;
            // Back on the UI thread. Busy is cleared on both outcomes. On success the UI closes
            // before the text is handed to MarumaSign.requestWrite.
            root.platform.execute(() -> {
                setBusy(false);
                if (resultError != null) {
                    setStatus(resultError, true);
                    return;
                }
                setStatus(Lang.get("ui.status.ready"), false);
                root.close();
                MarumaSign.requestWrite(resultText);
            });
        });
    }

    /**
     * Lets worker threads update the status by posting to the platform thread.
     */
    private void progress(final String message) {
        root.platform.execute(() -> setStatus(message, false));
    }

    /** Loads a model file, or null when it cannot be loaded. */
    private static GltfScene loadModelFile(final File file) {
        // Load errors are logged and turned into null, so the preview falls through to the media
        // thumbnail.
        try {
            return ImageLoader.model(file);
        } catch (final IOException e) {
            MarumaSign.LOGGER.info("Could not load the model: " + e.getMessage());
            return null;
        }
    }

    /**
     * Checks the file by kind before uploading. Images must decode, models must parse and be at
     * most 67108864 bytes, and other files must be at most 209715200 bytes and pass
     * MediaTools.isPlayable. The result is cached under a key of path, length and modification
     * time.
     */
    private String upload(final File file) throws IOException {
        final byte[] bytes = readImageFile(file);
        File packed = null;
        if (bytes != null) {
            try {
                // The decoded image is discarded; decoding only proves the bytes form a usable
                // image.
                ImageLoader.decode(bytes);
            } catch (final IOException e) {
                throw new IOException(Lang.get("ui.status.not_image"));
            }
        } else if (isModelFile(file)) {
            if (file.length() > 67108864L) {
                throw new IOException(Lang.get("ui.status.file_too_large", Integer.valueOf(64)));
            }
            final byte[] content = Files.readAllBytes(file.toPath());
            try {
                // Parsed only to validate the model; the packed or original file is what gets
                // uploaded.
                ImageLoader.model(file);
                // A glTF that is not already a GLB is packed into one before it is uploaded.
                if (!GltfLoader.isGlb(content, content.length)) {
                    final byte[] glb = GltfPacker.pack(content, ImageLoader.fileResources(file));
                    packed = File.createTempFile("marumasign", ".glb");
                    Files.write(packed.toPath(), glb);
                }
            } catch (final IOException e) {
                // Removes any temporary GLB already written before the failure is reported as "not
                // an image".
                if (packed != null) packed.delete();
                MarumaSign.LOGGER.info("Could not load the model: " + e.getMessage());
                throw new IOException(Lang.get("ui.status.not_image"));
            }
        } else {
            if (file.length() > 209715200L) {
                throw new IOException(Lang.get("ui.status.file_too_large", Integer.valueOf(200)));
            }
            if (!MediaTools.isPlayable(file)) {
                throw new IOException(Lang.get("ui.status.not_image"));
            }
        }
        // For example "…/a.png|2048|<millis>". A file that has been changed in length or
        // modification time gets a new key and is uploaded again.
        final String key = file.getAbsolutePath() + '|' + file.length() + '|' + file.lastModified();
        synchronized (uploaded) {
            final String cached = uploaded.get(key);
            if (cached != null) {
                // On a cache hit the temporary GLB is no longer needed, so it is deleted before
                // the cached URL is returned.
                if (packed != null) packed.delete();
                return cached;
            }
        }
        progress(Lang.get("ui.status.uploading"));
        // A packed GLB is uploaded in place of the original glTF.
        final File toUpload = packed != null ? packed : file;
        final String url;
        try {
            url = Http.upload(toUpload);
        } catch (final IOException e) {
            // String.valueOf keeps a null cause message readable in the status text.
            throw new IOException(Lang.get("ui.status.upload_failed", String.valueOf(e.getMessage())));
        } finally {
            // The temporary GLB is deleted whether the upload succeeds or fails.
            if (packed != null) packed.delete();
        }
        synchronized (uploaded) {
            // Only successful uploads are cached, so a failed upload is retried next time.
            uploaded.put(key, url);
        }
        return url;
    }

    /** Sets the placement parameters. */
    public void setParameters(final float w, final float h, final float x, final float y, final float z,
                              final float rx, final float ry, final float rz) {
        // Each setValue clamps to the field's range, so values outside -1000..1000 are stored at
        // the limit.
        width.setValue(w);
        height.setValue(h);
        posX.setValue(x);
        posY.setValue(y);
        posZ.setValue(z);
        rotX.setValue(rx);
        rotY.setValue(ry);
        rotZ.setValue(rz);
    }

}
