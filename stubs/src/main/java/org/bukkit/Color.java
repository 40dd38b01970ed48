// Stand-in for the Paper server API (a real server supplies this type); written from the plug-in's calls.
package org.bukkit;

public final class Color {
    private final int red;
    private final int green;
    private final int blue;

    private Color(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /**
     * No range check here; Bukkit throws for a component outside 0 to 255.
     */
    public static Color fromRGB(int red, int green, int blue) { return new Color(red, green, blue); }
    public int getRed() { return red; }
    public int getGreen() { return green; }
    public int getBlue() { return blue; }

    @Override
    public boolean equals(Object o) { return o instanceof Color c && c.red == red && c.green == green && c.blue == blue; }

    @Override
    public int hashCode() { return (red << 16) | (green << 8) | blue; }
}
