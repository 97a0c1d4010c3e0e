package pl.ixdavex.pracacom;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
