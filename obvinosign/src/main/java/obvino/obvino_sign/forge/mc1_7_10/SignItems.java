/*
 * install hands off to VanillaInstaller unless handledByLoader has been set to true, in which case
 * nothing is installed.
 */
package obvino.obvino_sign.forge.mc1_7_10;

import net.minecraft.client.Minecraft;

public final class SignItems {

    /** ローダー側で処理済みなら true。 */
    public static boolean handledByLoader;

    private SignItems() {
    }

    /** バニラの描画スロットへ独自のアイテムレンダラーを差し込む。 */
    public static void install(Minecraft mc) {
        if (handledByLoader) return;
        VanillaInstaller.install(mc);
    }
}
