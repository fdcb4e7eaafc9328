package dats.games.impostorlegends;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "dats.games.impostorlegends";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 239;
    public static final String VERSION_NAME = "1.14";
}
