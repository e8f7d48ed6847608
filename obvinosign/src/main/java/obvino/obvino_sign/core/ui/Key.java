/*
 * Defines a small set of key and modifier codes for the widgets, and converts GLFW (LWJGL 3) and
 * LWJGL 2 key codes into them. Both converters map only the listed navigation and editing keys
 * plus A, C, V and X, and they return UNKNOWN for every other code. Widgets therefore see one
 * vocabulary whichever backend feeds them. Modifiers are bit flags that combine, so Shift plus
 * Ctrl is 3.
 */
package obvino.obvino_sign.core.ui;

/**
 * A minimal, version-independent key model for the UI layer. Native key codes are translated
 * with {@link #fromGlfw} or {@link #fromLwjgl2}, so the widgets only ever deal in this.
 */
public final class Key {

    /**
     * Returned for any native code without a mapping. ListBox, for example, reports such a key as
     * unhandled.
     */
    public static final int UNKNOWN = 0;

    public static final int BACKSPACE = 1;
    public static final int DELETE = 2;
    public static final int LEFT = 3;
    public static final int RIGHT = 4;
    public static final int UP = 5;
    public static final int DOWN = 6;
    public static final int HOME = 7;
    public static final int END = 8;
    public static final int ENTER = 9;
    public static final int ESCAPE = 10;
    public static final int TAB = 11;
    public static final int PAGE_UP = 12;
    public static final int PAGE_DOWN = 13;
    public static final int SPACE = 14;

    /**
     * Only these four letters have codes; any other letter arrives as UNKNOWN.
     */
    public static final int A = 20;
    public static final int C = 21;
    public static final int V = 22;
    public static final int X = 23;

    /**
     * These are bit flags tested with &, so each must stay a distinct power of two.
     */
    public static final int MOD_SHIFT = 1;
    public static final int MOD_CTRL = 2;

    private Key() {
    }

    /** GLFW_KEY_* → {@link Key} (LWJGL 3). */
    public static int fromGlfw(int glfwKey) {
        // Codes absent from this switch, such as the other letters, fall through to UNKNOWN.
        switch (glfwKey) {
            case 32:
                return SPACE;            // GLFW_KEY_SPACE
            case 256:
                return ESCAPE;           // GLFW_KEY_ESCAPE
            case 257:
            case 335:
                return ENTER;            // GLFW_KEY_ENTER / KP_ENTER
            case 258:
                return TAB;              // GLFW_KEY_TAB
            case 259:
                return BACKSPACE;        // GLFW_KEY_BACKSPACE
            case 261:
                return DELETE;           // GLFW_KEY_DELETE
            case 262:
                return RIGHT;            // GLFW_KEY_RIGHT
            case 263:
                return LEFT;             // GLFW_KEY_LEFT
            case 264:
                return DOWN;             // GLFW_KEY_DOWN
            case 265:
                return UP;               // GLFW_KEY_UP
            case 266:
                return PAGE_UP;          // GLFW_KEY_PAGE_UP
            case 267:
                return PAGE_DOWN;        // GLFW_KEY_PAGE_DOWN
            case 268:
                return HOME;             // GLFW_KEY_HOME
            case 269:
                return END;              // GLFW_KEY_END
            case 65:
                return A;                // GLFW_KEY_A
            case 67:
                return C;                // GLFW_KEY_C
            case 86:
                return V;                // GLFW_KEY_V
            case 88:
                return X;                // GLFW_KEY_X
            default:
                return UNKNOWN;
        }
    }

    public static int modifiersFromGlfw(int mods) {
        // Any other GLFW modifier bits are dropped. Super is folded into MOD_CTRL, so mods 0x9
        // (Shift and Super) yield MOD_SHIFT | MOD_CTRL = 3, and Super+C reaches widgets the same
        // as Ctrl+C.
        int result = 0;
        if ((mods & 0x1) != 0) result |= MOD_SHIFT;     // GLFW_MOD_SHIFT
        if ((mods & 0x2) != 0 || (mods & 0x8) != 0) {   // GLFW_MOD_CONTROL / GLFW_MOD_SUPER
            result |= MOD_CTRL;
        }
        return result;
    }

    /** LWJGL 2 keyboard codes → {@link Key}. */
    public static int fromLwjgl2(int key) {
        // Maps to the same target set as fromGlfw, so a widget cannot tell which backend produced
        // a key.
        switch (key) {
            case 28:
            case 156:
                return ENTER;            // Keyboard.KEY_RETURN / KP_ENTER
            case 1:
                return ESCAPE;           // Keyboard.KEY_ESCAPE
            case 14:
                return BACKSPACE;        // Keyboard.KEY_BACK
            case 211:
                return DELETE;           // Keyboard.KEY_DELETE
            case 203:
                return LEFT;             // Keyboard.KEY_LEFT
            case 205:
                return RIGHT;            // Keyboard.KEY_RIGHT
            case 200:
                return UP;               // Keyboard.KEY_UP
            case 208:
                return DOWN;             // Keyboard.KEY_DOWN
            case 199:
                return HOME;             // Keyboard.KEY_HOME
            case 207:
                return END;              // Keyboard.KEY_END
            case 15:
                return TAB;              // Keyboard.KEY_TAB
            case 201:
                return PAGE_UP;          // Keyboard.KEY_PRIOR
            case 209:
                return PAGE_DOWN;        // Keyboard.KEY_NEXT
            case 57:
                return SPACE;            // Keyboard.KEY_SPACE
            case 30:
                return A;                // Keyboard.KEY_A
            case 46:
                return C;                // Keyboard.KEY_C
            case 47:
                return V;                // Keyboard.KEY_V
            case 45:
                return X;                // Keyboard.KEY_X
            default:
                return UNKNOWN;
        }
    }

    /**
     * Builds the modifier bits from two booleans, for callers that read Shift and Ctrl state
     * directly. modifiers(true, false) is 1, and modifiers(true, true) is 3.
     */
    public static int modifiers(boolean shift, boolean ctrl) {
        return (shift ? MOD_SHIFT : 0) | (ctrl ? MOD_CTRL : 0);
    }
}
