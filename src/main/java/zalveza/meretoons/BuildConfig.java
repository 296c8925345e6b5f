package zalveza.meretoons;

public final class BuildConfig{
    public static final String APPLICATION_ID = "zalveza.meretoons";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "prod_meretoons";
    public static final int VERSION_CODE = 34;
    public static final String VERSION_NAME = "6.8";
}
