// Stand-in for the ad library's size core: a width and a height, compared and printed as WIDTHxHEIGHT.
package internal;

public final class AdSizeCore {

    private final int width;
    private final int height;

    public AdSizeCore(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AdSizeCore)) {
            return false;
        }
        AdSizeCore that = (AdSizeCore) other;
        return width == that.width && height == that.height;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
