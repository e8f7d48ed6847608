/*
 * Turns raw sign text into cached SignImage objects whose textures are shared per URL through
 * TextureEntry objects, and drives each entry through loading. The first request for a URL makes
 * an entry that shows the loading placeholder and asks the ImageLoader for the resource. The
 * loader's callback hands the result to platform.execute, which then registers decoded frames,
 * uploads a glTF model's textures, starts a media session, or shows the error placeholder. Each of
 * those steps first checks that the map still holds that same entry, so results arriving after
 * clearCache are dropped. tick advances media sessions, and clearCache closes them, releases owned
 * textures and empties both caches.
 */
package obvino.obvino_sign.core.sign;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.Platform;
import obvino.obvino_sign.core.gltf.GltfModel;
import obvino.obvino_sign.core.gltf.GltfScene;
import obvino.obvino_sign.core.image.DecodedImage;
import obvino.obvino_sign.core.image.ImageLoader;
import obvino.obvino_sign.core.media.Ffmpeg;

public final class SignManager {
    private final Platform platform;
    private final ImageLoader loader;
    /**
     * Keyed by the full raw text, so two signs with the same URL but different placement get
     * separate SignImage objects that still share one TextureEntry through the URL-keyed textures
     * map.
     */
    private final Map<String, SignImage> signs = new ConcurrentHashMap<String, SignImage>();
    private final Map<String, TextureEntry> textures = new ConcurrentHashMap<String, TextureEntry>();
    private final List<MediaSession> sessions = new ArrayList<MediaSession>();
    /**
     * Limits the missing-ffmpeg chat notice to once for the life of this manager; clearCache does
     * not reset it.
     */
    private boolean ffmpegNoticeShown;

    /**
     * Created lazily by ensurePlaceholders, and a non-null loadingTexture marks that this has
     * happened. Entries use these shared textures with ownsTextures false, so clearCache never
     * releases them.
     */
    private Object loadingTexture;
    private Object errorTexture;
    private Object audioTexture;
    /**
     * Defaults only until ensurePlaceholders replaces them with the size of the loading image.
     */
    private int placeholderWidth = 160;
    private int placeholderHeight = 96;

    public SignManager(Platform platform, ImageLoader loader) {
        this.platform = platform;
        this.loader = loader;
    }

    /**
     * Runs the cheap pipe-count check before the cache lookup and parses only on a miss. Text that
     * is not a sign, or that fails to parse, returns null and is not cached, so it is checked
     * again on every call.
     */
    public SignImage get(String raw) {
        if (!SignSpec.looksLikeSign(raw)) {
            return null;
        }
        SignImage cached = signs.get(raw);
        if (cached != null) {
            return cached;
        }
        SignSpec spec = SignSpec.parse(raw);
        if (spec == null) {
            return null;
        }
        SignImage image = new SignImage(spec, texture(spec.url));
        signs.put(raw, image);
        return image;
    }

    /**
     * Returns at once with a LOADING entry; the real content is filled into the same object later
     * by one of the callbacks.
     */
    private TextureEntry texture(final String url) {
        TextureEntry cached = textures.get(url);
        if (cached != null) {
            return cached;
        }
        // Must run before the entry is built so that loadingTexture and the placeholder size are
        // set.
        ensurePlaceholders();
        final TextureEntry created = new TextureEntry(0, placeholderWidth, placeholderHeight, loadingTexture);
        // The entry is stored before the request is made, so the identity checks in the callbacks
        // find it. Later calls for the same URL also reuse it instead of requesting again.
        textures.put(url, created);
        loader.request(url, new ImageLoader.Callback() {
            public void onLoaded(final DecodedImage decoded) {
                platform.execute(new Runnable() {
                    public void run() {
                        register(url, created, decoded);
                    }
                });
            }

            public void onModel(final GltfScene scene) {
                platform.execute(new Runnable() {
                    public void run() {
                        registerModel(url, created, scene);
                    }
                });
            }

            public void onMedia() {
                platform.execute(new Runnable() {
                    public void run() {
                        startMedia(url, created);
                    }
                });
            }

            public void onFailed() {
                platform.execute(new Runnable() {
                    public void run() {
                        fail(url, created);
                    }
                });
            }
        });
        return created;
    }

    /**
     * Uploads each decoded frame and builds cumulative end times, clamping each delay to at least
     * 1 ms so frameEnd is strictly increasing for the binary search in TextureEntry.current. For
     * example, delays 100, 0 and 50 give frameEnd 100, 101 and 151.
     */
    private void register(String url, TextureEntry entry, DecodedImage decoded) {
        if (textures.get(url) != entry) {
            return;
        }
        try {
            int n = decoded.frames.length;
            Object[] frames = new Object[n];
            int[] frameEnd = new int[n];
            int time = 0;
            for (int i = 0; i < n; i++) {
                frames[i] = platform.createTexture(decoded.width, decoded.height, decoded.frames[i]);
                time += Math.max(1, decoded.delays[i]);
                frameEnd[i] = time;
            }
            // ownsTextures is true because these frames belong only to this entry, which lets
            // clearCache release them.
            entry.set(TextureEntry.LOADED, decoded.width, decoded.height, frames, frameEnd, decoded.repetitions, true);
            MarumaSign.LOGGER.info("Load: " + url);
        } catch (RuntimeException exception) {
            MarumaSign.LOGGER.error("Failed to register texture: " + url, exception);
            fail(url, entry);
        } catch (Error error) {
            MarumaSign.LOGGER.error("Failed to register texture: " + url, error);
            fail(url, entry);
        }
    }

    /**
     * Uploads every texture the model declares, then hands the scene and the textures to the
     * entry, which keeps them as owned frames.
     */
    private void registerModel(String url, TextureEntry entry, GltfScene scene) {
        if (textures.get(url) != entry) {
            return;
        }
        GltfModel model = scene.model();
        Object[] created = new Object[model.textureCount()];
        try {
            for (int i = 0; i < created.length; i++) {
                GltfModel.Texture source = model.texture(i);
                created[i] = platform.createTexture(source.width, source.height, source.pixels);
            }
            entry.setModel(scene, created);
            MarumaSign.LOGGER.info("Load: " + url + " (" + model.triangleCount() + " triangles)");
        } catch (RuntimeException exception) {
            MarumaSign.LOGGER.error("Failed to register model: " + url, exception);
            for (Object texture : created) {
                MarumaSign.releaseTexture(platform, texture);
            }
            fail(url, entry);
        } catch (Error error) {
            MarumaSign.LOGGER.error("Failed to register model: " + url, error);
            for (Object texture : created) {
                MarumaSign.releaseTexture(platform, texture);
            }
            fail(url, entry);
        }
    }

    private void startMedia(String url, TextureEntry entry) {
        if (textures.get(url) != entry) {
            return;
        }
        // Without ffmpeg a media URL cannot play, so it becomes an error; the chat notice appears
        // only the first time.
        if (!Ffmpeg.isAvailable()) {
            if (!ffmpegNoticeShown) {
                ffmpegNoticeShown = true;
                MarumaSign.chat("text.ffmpeg_missing");
            }
            fail(url, entry);
            return;
        }
        // The listener needs the session, which does not exist yet while the listener is being
        // built. The one-slot array is filled before start, so onReady can read holder[0].
        final MediaSession[] holder = new MediaSession[1];
        final MediaSession session = new MediaSession(platform, url, new MediaSession.Listener() {
            public void onReady(int width, int height) {
                if (textures.get(url) != entry) {
                    return;
                }
                // A positive width means there are video frames, shown as a single frame from the
                // session's texture. Otherwise the media is treated as sound only and shows the
                // speaker icon at the placeholder size. ownsTextures is false in both cases, so
                // clearCache does not release these through the entry.
                if (width > 0) {
                    entry.set(TextureEntry.LOADED, width, height, new Object[] {holder[0].texture()}, new int[] {1}, 0, false);
                } else {
                    entry.set(TextureEntry.LOADED, placeholderWidth, placeholderHeight, new Object[] {audioTexture}, new int[] {1}, 0, false);
                }
                MarumaSign.LOGGER.info("Play: " + url);
            }

            public void onFailed() {
                fail(url, entry);
            }
        });
        holder[0] = session;
        // Lets TextureEntry.current pass the viewing distance on to the session through media.use.
        entry.setMedia(session);
        sessions.add(session);
        session.start();
    }

    private void fail(String url, TextureEntry entry) {
        if (textures.get(url) != entry) {
            return;
        }
        // The error texture is shared by every failed entry, so it is marked as not owned.
        entry.set(TextureEntry.ERROR, placeholderWidth, placeholderHeight, new Object[] {errorTexture}, new int[] {1}, 0, false);
    }

    /**
     * Reads the two bundled images once. The loading image sets the placeholder size, and the
     * speaker icon is drawn at that same size.
     */
    private void ensurePlaceholders() {
        if (loadingTexture != null) {
            return;
        }
        DecodedImage loading = ImageLoader.readResource("/obvino_sign/loading.png");
        DecodedImage error = ImageLoader.readResource("/obvino_sign/error.png");
        placeholderWidth = loading.width;
        placeholderHeight = loading.height;
        loadingTexture = platform.createTexture(loading.width, loading.height, loading.frames[0]);
        errorTexture = platform.createTexture(error.width, error.height, error.frames[0]);
        audioTexture = platform.createTexture(placeholderWidth, placeholderHeight, speakerIcon(placeholderWidth, placeholderHeight));
    }

    /**
     * Draws a speaker box, a cone and three arcs, and returns ARGB pixels row by row. For 160x96:
     * cx = 80 - 16 = 64, cy = 48, unit = 12. The box spans x 40 to 52, the cone spans x 52 to 76
     * and widens to y 18 to 78, and the arc radii are 24, 36 and 48.
     */
    private static int[] speakerIcon(int width, int height) {
        int background = 0xFF3C3C3C;
        // new Color(int) treats the value as opaque RGB, so the missing alpha byte still gives an
        // opaque colour.
        int foreground = 0x6ABE30;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(new Color(background));
            g.fillRect(0, 0, width, height);
            g.setColor(new Color(foreground));
            int cx = width / 2 - height / 6;
            int cy = height / 2;
            int unit = height / 8;
            g.fillRect(cx - unit * 2, cy - unit, unit, unit * 2);
            g.fillPolygon(
                    new int[] {cx - unit, cx + unit, cx + unit, cx - unit},
                    new int[] {cy - unit, cy - unit * 2 - unit / 2, cy + unit * 2 + unit / 2, cy + unit},
                    4);
            g.setStroke(new BasicStroke(Math.max(2f, unit / 2f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            for (int i = 1; i <= 3; i++) {
                int radius = unit * (i + 1);
                // Each arc covers from -40 to 40 degrees, so it opens to the right of the cone.
                g.drawArc(cx + unit - radius / 2, cy - radius, radius * 2, radius * 2, -40, 80);
            }
        } finally {
            g.dispose();
        }
        // Uses width as the scan stride, so row y starts at index y * width.
        return image.getRGB(0, 0, width, height, null, 0, width);
    }

    public void tick() {
        for (int i = 0; i < sessions.size(); i++) {
            sessions.get(i).tick();
        }
    }

    /**
     * Reflects only the image loader; media sessions are not counted.
     */
    public boolean isBusy() {
        return loader.isBusy();
    }

    /**
     * Closes sessions and releases only owned textures, which are decoded frames and model
     * textures. Clearing the maps makes pending callbacks for the old entries no-ops through the
     * identity check. SignImage objects already handed out keep referring to their old entries.
     */
    public void clearCache() {
        for (MediaSession session : sessions) {
            session.close();
        }
        sessions.clear();
        for (TextureEntry entry : textures.values()) {
            for (Object texture : entry.ownedTextures()) {
                MarumaSign.releaseTexture(platform, texture);
            }
        }
        signs.clear();
        textures.clear();
    }
}
