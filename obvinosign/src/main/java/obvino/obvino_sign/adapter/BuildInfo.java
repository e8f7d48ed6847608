package obvino.obvino_sign.adapter;

/** The mod's version string. */
public final class BuildInfo {
  /**
   * A compile-time constant, so other classes inline the value and must be recompiled to see a
   * change.
   */
  public static final String VERSION = "4.0.0";

  private BuildInfo() {
  }
}
