/*
 * Holds a sign's URL and eight floats for position, scale and rotation, read from or written to
 * one pipe-separated line. looksLikeSign is a cheap prefilter checked before splitting, toText
 * writes the line back using number for short numeric forms, and splitLines divides text into four
 * near-equal pieces.
 */
package obvino.obvino_sign.core.sign;

import java.util.Locale;

public final class SignSpec {
    /**
     * Nine fields in all: the URL plus eight numbers, separated by eight pipes.
     */
    public static final int PARAMETER_COUNT = 9;

    public final String url;
    public final float x;
    public final float y;
    public final float z;
    public final float scaleX;
    public final float scaleY;
    public final float roll;
    public final float yaw;
    public final float pitch;

    public SignSpec(String url, float x, float y, float z, float scaleX, float scaleY, float roll, float yaw, float pitch) {
        this.url = url;
        this.x = x;
        this.y = y;
        this.z = z;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.roll = roll;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public SignSpec withUrl(String newUrl) {
        return new SignSpec(newUrl, x, y, z, scaleX, scaleY, roll, yaw, pitch);
    }

    /**
     * 17 is the shortest possible sign: nine one-character fields and eight pipes, as in
     * a|0|0|0|1|1|0|0|0. The scan stops at the eighth pipe.
     */
    public static boolean looksLikeSign(String text) {
        if (text == null || text.length() < 17) {
            return false;
        }
        int pipes = 0;
        for (int i = 0, len = text.length(); i < len; i++) {
            if (text.charAt(i) == '|' && ++pipes >= PARAMETER_COUNT - 1) {
                return true;
            }
        }
        return false;
    }

    public static SignSpec parse(String text) {
        if (!looksLikeSign(text)) {
            return null;
        }
        // String.split drops trailing empty pieces, so a line ending in an empty field gives fewer
        // than nine parts and returns null. Fields after the ninth are ignored. An empty numeric
        // field fails parseFloat and also returns null.
        String[] p = text.split("\\|");
        if (p.length < PARAMETER_COUNT) {
            return null;
        }
        try {
            return new SignSpec(
                    p[0],
                    Float.parseFloat(p[1]),
                    Float.parseFloat(p[2]),
                    Float.parseFloat(p[3]),
                    Float.parseFloat(p[4]),
                    Float.parseFloat(p[5]),
                    Float.parseFloat(p[6]),
                    Float.parseFloat(p[7]),
                    Float.parseFloat(p[8]));
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    public static boolean isSign(String text) {
        return SignSpec.parse(text) != null;
    }

    public String toText() {
        // Removes pipes from the URL so it cannot add fields and shift the numbers when parsed
        // again.
        return url.replace("|", "")
                + '|' + number(x) + '|' + number(y) + '|' + number(z)
                + '|' + number(scaleX) + '|' + number(scaleY)
                + '|' + number(roll) + '|' + number(yaw) + '|' + number(pitch);
    }

    /**
     * NaN and infinities become "0", and whole values print with no decimals. Other values are
     * rounded to three decimals, trailing zeros are trimmed and the leading zero is dropped. For
     * example, 0.5 becomes "0.500", then "0.5", then ".5", and -0.25 becomes "-.25".
     */
    public static String number(float value) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return "0";
        }
        if (value == (long) value) {
            return Long.toString((long) value);
        }
        String s = String.format(Locale.ROOT, "%.3f", value);
        int end = s.length();
        while (end > 0 && s.charAt(end - 1) == '0') {
            end--;
        }
        if (end > 0 && s.charAt(end - 1) == '.') {
            end--;
        }
        s = s.substring(0, end);
        if (s.startsWith("0.")) {
            return s.substring(1);
        }
        if (s.startsWith("-0.")) {
            return "-" + s.substring(2);
        }
        return s.isEmpty() || s.equals("-") ? "0" : s;
    }

    /**
     * Returns null when the text exceeds four full lines. Otherwise it splits the text into four
     * parts, with the first len % 4 parts one character longer; a length of 10 gives 3, 3, 2 and
     * 2.
     */
    public static String[] splitLines(String text, int maxLineLength) {
        if (text == null) {
            text = "";
        }
        int len = text.length();
        if (len > maxLineLength * 4) {
            return null;
        }
        String[] result = new String[4];
        int base = len / 4;
        int remainder = len % 4;
        int start = 0;
        for (int i = 0; i < 4; i++) {
            int size = base + (i < remainder ? 1 : 0);
            result[i] = text.substring(start, start + size);
            start += size;
        }
        return result;
    }
}
