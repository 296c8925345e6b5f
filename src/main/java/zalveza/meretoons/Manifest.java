package zalveza.meretoons;

public final class Manifest{

    public static final class permission {

        /**
         * Resolves to "zalveza.meretoons.permission.C2D_MESSAGE". It changes whenever
         * APPLICATION_ID does.
         */
        public final static String C2D_MESSAGE = BuildConfig.APPLICATION_ID + ".permission.C2D_MESSAGE";
    }

}
