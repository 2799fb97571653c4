package app.ads;

import androidx.annotation.RecentlyNonNull;

import internal.AdSizeCore;

/**
 * Sizes for ad banners.
 */
@Deprecated
public final class AdSize {
    /**
     * A standard ad unit, measuring 320x50.
     */
    @RecentlyNonNull
    public static final AdSize BANNER_320X50 = new AdSize(320, 50, "mb");

    /** Ad unit with width -1 and height -2. */
    @RecentlyNonNull
    public static final AdSize ADAPTIVE_BANNER = new AdSize(-1, -2, "mb");

    /**
     * A medium-size rectangle ad unit, measuring 300x250.
     */
    @RecentlyNonNull
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250, "as");

    /**
     * A full-size banner ad unit, measuring 468x60.
     */
    @RecentlyNonNull
    public static final AdSize FULL_BANNER = new AdSize(468, 60, "as");

    /**
     * A leaderboard ad unit, measuring 728x90.
     */
    @RecentlyNonNull
    public static final AdSize LEADERBOARD = new AdSize(728, 90, "as");

    /**
     * A wide skyscraper ad unit, measuring 160x600.
     */
    @RecentlyNonNull
    public static final AdSize WIDE_SKYSCRAPER = new AdSize(160, 600, "as");

    /**
     * All dimensions, equality, hashing and text come from this core, so two AdSize objects are
     * equal exactly when their cores are equal.
     */
    private final AdSizeCore core;

    /**
     * The string argument is never stored, so it has no effect on equality, hashing or toString.
     */
    private AdSize(int width, int height, String unusedCtorArg) {
        this(new AdSizeCore(width, height));
    }

    public AdSize(@RecentlyNonNull AdSizeCore core) {
        this.core = core;
    }

    /**
     * The width of the ad.
     */
    public int getWidth() {
        return core.getWidth();
    }

    /**
     * The height of the ad.
     */
    public int getHeight() {
        return core.getHeight();
    }

    @Override
    public boolean equals(@RecentlyNonNull Object other) {
        // instanceof is false for null, so equals(null) returns false rather than throwing.
        if (!(other instanceof AdSize)) {
            return false;
        }

        AdSize that = (AdSize) other;
        return this.core.equals(that.core);
    }

    @Override
    public int hashCode() {
        return this.core.hashCode();
    }

    @Override
    @RecentlyNonNull
    public String toString() {
        return this.core.toString();
    }
}
