package obvino.obvino_sign.adapter;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/** Reads a sign item's block-entity data. */
final class SignItemData {
    private SignItemData() {}

    /** The stack's block-entity tag, or null if it has none. */
    static class_2487 blockEntityTag(class_1799 stack) {
        // Null when the stack lacks this component, so every caller has to check before reading
        // the tag.
        class_9279 custom = stack.method_57824(class_9334.field_49611);
        return custom == null ? null : custom.method_57463();
    }
}
