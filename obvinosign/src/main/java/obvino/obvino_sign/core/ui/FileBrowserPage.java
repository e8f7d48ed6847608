/*
 * Lets the user pick an image or media file. The constructor lays out fixed-position widgets and
 * opens a start folder, and navigate fills the list. Activating an entry either enters a folder or
 * chooses the file. entries and the list's item names are built in the same order, so a list index
 * is also an index into entries. Choosing a file stores its folder as the last directory, hands
 * its absolute path to the owner and returns to the main page.
 */
package obvino.obvino_sign.core.ui;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import obvino.obvino_sign.core.Lang;
import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.media.MediaTools;

/**
 * The custom file browser: a path bar, the entries of the current folder, and Open / Cancel.
 * It lists directories first, then supported files (filtered by extension).
 */
final class FileBrowserPage extends Page {

    /**
     * These are matched against the lowercased name, so they must stay lowercase. Names that miss
     * here still pass if MediaTools.hasMediaExtension accepts them.
     */
    private static final String[] EXTENSIONS =
            {".png", ".jpg", ".jpeg", ".gif", ".apng", ".glb", ".gltf"};

    private final MainPage owner;
    private final TextField location;
    private final ListBox list;
    private final Button open;

    private File directory;
    private final List<File> entries = new ArrayList<>();

    FileBrowserPage(UiRoot root, MainPage owner) {
        super(root);
        this.owner = owner;

        add(new Label(Lang.get("browser.location"))).bounds(12, 38, 56, 21);
        location = add(new TextField().onEnter(this::locationEntered));
        location.bounds(70, 38, 386, 21);
        add(new Button(Lang.get("browser.up"), this::up)).bounds(462, 37, 74, 23);

        list = add(new ListBox().onSelect(this::selectionChanged).onActivate(this::activate));
        list.bounds(12, 66, 524, 268);

        add(new Label(Lang.get("browser.filter"))).bounds(12, 348, 340, 16);

        open = add(new Button(Lang.get("browser.open"), this::activate));
        open.bounds(362, 344, 84, 24);
        Button cancel = add(new Button(Lang.get("ui.cancel"), root::showMainPage));
        cancel.bounds(452, 344, 84, 24);

        defaultButton = open;
        cancelButton = cancel;

        navigate(startDirectory());
    }

    @Override
    public String title() {
        return Lang.get("browser.title");
    }

    @Override
    public void shown() {
        setFocus(list);
    }

    /**
     * Tries, in order, the folder of the owner's current source, the configured last directory, a
     * Pictures folder under home, then home itself.
     */
    private File startDirectory() {
        String current = owner.getSource();
        if (!current.isEmpty()) {
            // getAbsoluteFile matters for a bare name: new File("a.png").getParentFile() is null,
            // while its absolute form yields the working folder.
            File parent = new File(current).getAbsoluteFile().getParentFile();
            if (parent != null && parent.isDirectory()) return parent;
        }
        String last = MarumaSign.config().getLastDirectory();
        if (!last.isEmpty() && new File(last).isDirectory()) return new File(last);

        File home = new File(System.getProperty("user.home", "."));
        File pictures = new File(home, "Pictures");
        return pictures.isDirectory() ? pictures : home;
    }

    private static boolean isImage(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String extension : EXTENSIONS) {
            if (name.endsWith(extension)) return true;
        }
        return MediaTools.hasMediaExtension(name);
    }

    /**
     * The comparison ignores case, so "a.png" sorts before "B.png", although an ordinal comparison
     * would put "B" first.
     */
    private static final Comparator<File> BY_NAME =
            new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            };

    /** Lists a directory; {@code null} lists the file system roots. */
    private void navigate(File dir) {
        List<File> dirs = new ArrayList<>();
        List<File> files = new ArrayList<>();

        if (dir == null) {
            File[] roots = File.listRoots();
            if (roots != null) dirs.addAll(Arrays.asList(roots));
        } else {
            File[] found = dir.listFiles();
            if (found == null) return;                       // unreadable: stay where we are
            for (File f : found) {
                // Hidden entries are skipped, hidden folders included. Any other non-directory
                // must pass isImage.
                if (f.isHidden()) continue;
                if (f.isDirectory()) dirs.add(f);
                else if (isImage(f)) files.add(f);
            }
            dirs.sort(BY_NAME);
            files.sort(BY_NAME);
        }

        // State changes only after a successful listing, so an unreadable folder leaves directory,
        // entries and the list as they were.
        directory = dir;
        entries.clear();
        entries.addAll(dirs);
        entries.addAll(files);

        List<String> names = new ArrayList<>();
        for (File f : entries) {
            String name = f.getName().isEmpty() ? f.getPath() : f.getName(); // roots have no name
            // A root path that already ends in the separator is not given a second one, while a
            // folder named photos gets the separator appended.
            names.add(f.isDirectory() && !name.endsWith(File.separator)
                    ? name + File.separator : name);
        }
        list.setItems(names);
        location.setText(dir == null ? "" : dir.getAbsolutePath());
        // setItems clears the list's selection, so Open stays disabled until a row is selected
        // again.
        open.enabled = false;
        repaint();
    }

    private void up() {
        // The roots view has nothing above it. From a root itself, getParentFile returns null, and
        // navigate then shows the roots.
        if (directory == null) return;
        navigate(directory.getAbsoluteFile().getParentFile());
    }

    private void locationEntered() {
        String text = location.getText().trim();
        // Empty text means the roots view, matching the empty text navigate shows there. A path
        // that is neither a folder nor a file is ignored.
        if (text.isEmpty()) {
            navigate(null);
            return;
        }
        File target = new File(text);
        if (target.isDirectory()) {
            navigate(target);
            setFocus(list);
        } else if (target.isFile()) {
            choose(target);
        }
    }

    private void selectionChanged() {
        open.enabled = list.getSelected() >= 0;
        repaint();
    }

    private void activate() {
        int i = list.getSelected();
        // activate is shared by the Open button, double click and Enter in the list. The bounds
        // check covers the case of no selection (-1).
        if (i < 0 || i >= entries.size()) return;
        File file = entries.get(i);
        if (file.isDirectory()) navigate(file);
        else choose(file);
    }

    private void choose(File file) {
        File parent = file.getAbsoluteFile().getParentFile();
        // A file with no parent leaves the stored last directory unchanged.
        if (parent != null) MarumaSign.config().setLastDirectory(parent.getAbsolutePath());
        owner.setSource(file.getAbsolutePath());
        root.showMainPage();
    }
}
