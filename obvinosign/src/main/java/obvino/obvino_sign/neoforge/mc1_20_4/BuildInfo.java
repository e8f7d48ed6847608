/*
 * Holds the build version as a constant.
 */
package obvino.obvino_sign.neoforge.mc1_20_4;

/** ビルドのバージョン文字列。 */
public final class BuildInfo {

  public static final String VERSION = "4.0.0";

  private BuildInfo() {}
}
