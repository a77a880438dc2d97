package th.nw.songguess;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
