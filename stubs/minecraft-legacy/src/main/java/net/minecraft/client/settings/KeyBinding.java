// Stand-in of Minecraft's key binding (legacy group, Minecraft 1.7.10 to 1.16.5): bindings are found
// by key code (1.14.4 on: the code of their input) and count their presses, as the host example needs
// them.
package net.minecraft.client.settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.util.InputMappings;

public class KeyBinding {
    private static final List<KeyBinding> ALL = new ArrayList<>();
    private static final Map<Integer, KeyBinding> BY_CODE = new HashMap<>();

    private int keyCode;
    private int presses;

    /**
     * Description and category are dropped here; Minecraft's binding keeps both.
     */
    public KeyBinding(String description, int keyCode, String category) {
        this.keyCode = keyCode;
        ALL.add(this);
        BY_CODE.put(keyCode, this);
    }

    /** The 1.14.4 to 1.16.5 form. */
    public KeyBinding(String description, InputMappings.Type type, int keyCode, String category) {
        this(description, keyCode, category);
    }

    /** Counts one press of the binding on this key code (a key or mouse button going down). */
    public static void func_74507_a(int keyCode) {
        KeyBinding binding = BY_CODE.get(keyCode);
        if (binding != null) {
            binding.presses++;
        }
    }

    /** Rebuilds the key code lookup from every binding's current code. */
    public static void func_74508_b() {
        BY_CODE.clear();
        for (KeyBinding binding : ALL) {
            BY_CODE.put(binding.keyCode, binding);
        }
    }

    /** Takes one counted press; false when none is left. */
    public boolean func_151468_f() {
        if (presses == 0) {
            return false;
        }
        presses--;
        return true;
    }

    public void func_151462_b(int keyCode) {
        this.keyCode = keyCode;
    }

    public int func_151463_i() {
        return keyCode;
    }

    /** Binds the input (1.14.4 to 1.16.5). */
    public void func_197979_b(InputMappings.Input input) {
        keyCode = input.code();
    }

    /** The bound input (1.14.4 to 1.16.5). */
    public InputMappings.Input func_197977_i() {
        return new InputMappings.Input(keyCode);
    }

    /** Counts one press of the binding on this input (1.14.4 to 1.16.5). */
    public static void func_197981_a(InputMappings.Input input) {
        func_74507_a(input.code());
    }
}
