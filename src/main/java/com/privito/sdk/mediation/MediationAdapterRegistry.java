/*
 * Turns a mediation command's network name and a banner's format into an adapter, loading and
 * constructing the adapter class by reflection so that an absent adapter or network SDK becomes an
 * InvalidConfigurationException instead of a link error. A banner builds AdapterParams with its
 * activity, type and listener, adds a container and size or the close-button flag when needed,
 * then calls create for each command. create wraps the listener in a CommandListener bound to that
 * command and chooses constructor arguments per network: admob and mopub get an Args object built
 * from the parameters, adcolony a nested Args, applovin and vungle the raw map.
 */
package com.privito.sdk.mediation;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.privito.sdk.banner.MediationCommand;
import com.privito.sdk.consts.BannerType;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Which adapter serves which network and format. Adapters are found by class name, as mediation
 * SDKs do, so a network whose adapter (or SDK) is left out of an app is just unavailable:
 * <pre>
 *            STANDARD   INTERSTITIAL   VIDEO   NATIVE
 * admob      yes        yes                    yes (content ads)
 * mopub      yes        yes                    yes (static ads)
 * applovin              yes                    yes
 * adcolony                             yes
 * vungle                               yes
 * </pre>
 */
public final class MediationAdapterRegistry {

    /**
     * Lower-case keys for create's switch; the command's network is lower-cased first, so "AdMob"
     * and "ADMOB" choose the same branch.
     */
    static final String ADMOB = "admob";
    static final String MOPUB = "mopub";
    static final String APPLOVIN = "applovin";
    static final String ADCOLONY = "adcolony";
    static final String VUNGLE = "vungle";

    /**
     * Prefix of every class looked up here; for example "mopub.Args$Builder" becomes
     * com.privito.sdk.mediation.mopub.Args$Builder.
     */
    private static final String PACKAGE = "com.privito.sdk.mediation.";

    private MediationAdapterRegistry() {
    }

    /**
     * What a banner gives its adapters: the activity, its format, the container and size of a
     * standard banner, the close button of a video, and the banner's listener.
     */
    public static final class AdapterParams {
        @NonNull
        private final Activity activity;
        @NonNull
        private final BannerType type;
        @NonNull
        private final MediationAdapter.Listener listener;
        /**
         * Set only by setContainer and read only in the standard branches, so it may stay null for
         * every other format.
         */
        @Nullable
        private ViewGroup container;
        @Nullable
        private BannerSize size;
        /**
         * Read only by the vungle video branch; false unless set.
         */
        private boolean closeButtonEnabled;

        public AdapterParams(@NonNull Activity activity, @NonNull BannerType type,
                             @NonNull MediationAdapter.Listener listener) {
            this.activity = activity;
            this.type = type;
            this.listener = listener;
        }

        /**
         * Container and size are set together, and this is returned so calls can chain as
         * StandardAd.getAdapterParams does.
         */
        @NonNull
        public AdapterParams setContainer(@NonNull ViewGroup container, @NonNull BannerSize size) {
            this.container = container;
            this.size = size;
            return this;
        }

        @NonNull
        public AdapterParams setCloseButtonEnabled(boolean closeButtonEnabled) {
            this.closeButtonEnabled = closeButtonEnabled;
            return this;
        }

        /**
         * The adapter of the command's network for this format, built with the command's
         * parameters; its events reach the banner's listener together with the command.
         */
        @NonNull
        public MediationAdapter create(@NonNull MediationCommand command) throws InvalidConfigurationException {
            // A new listener per command, so events from adapters of different commands reach the
            // banner tagged with their own command.
            final MediationListener mediationListener = new CommandListener(command, listener);
            final MediationLogger logger = new MediationLogger();
            final Map<String, String> parameters = command.getParameters();
            // Locale.US keeps the lower-casing free of locale rules, such as the Turkish dotless
            // i, that would make a name miss its case label.
            final String network = command.getNetwork().toLowerCase(Locale.US);
            final Context context = activity;
            // Stays null when the network is known but has no branch for this format, for example
            // applovin with STANDARD; the instanceof check below reports that.
            Object adapter = null;
            switch (network) {
                case ADMOB:
                    if (type == BannerType.STANDARD) {
                        // Arguments are evaluated left to right before newInstance runs, so a
                        // missing admob Args class fails first, then a missing size, then a
                        // missing container, and only then is the adapter class looked up.
                        adapter = newInstance(PACKAGE + "admob.AdMobStandardMediationAdapter",
                                networkArgs(ADMOB, parameters), requireSize(), requireContainer(), mediationListener, logger);
                    } else if (type == BannerType.INTERSTITIAL) {
                        adapter = newInstance(PACKAGE + "admob.AdMobInterstitialMediationAdapter",
                                networkArgs(ADMOB, parameters), activity, mediationListener, logger);
                    } else if (type == BannerType.NATIVE) {
                        adapter = newInstance(PACKAGE + "admob.AdMobContentNativeMediationAdapter",
                                networkArgs(ADMOB, parameters), context, mediationListener, logger);
                    }
                    break;
                case MOPUB:
                    if (type == BannerType.STANDARD) {
                        // The mopub standard adapter is given only its Args, the container and the
                        // listener, with no size and no logger, so its constructor must take
                        // exactly these four in this order.
                        adapter = newInstance(PACKAGE + "mopub.MoPubStandardMediationAdapter",
                                networkArgs(MOPUB, parameters), requireContainer(), mediationListener);
                    } else if (type == BannerType.INTERSTITIAL) {
                        adapter = newInstance(PACKAGE + "mopub.MopubInterstitialMediationAdapter",
                                networkArgs(MOPUB, parameters), activity, mediationListener);
                    } else if (type == BannerType.NATIVE) {
                        adapter = newInstance(PACKAGE + "mopub.MoPubNativeStaticMediationAdapter",
                                networkArgs(MOPUB, parameters), context, mediationListener, logger);
                    }
                    break;
                case APPLOVIN:
                    if (type == BannerType.INTERSTITIAL) {
                        // Applovin adapters take the raw parameter map rather than a built Args
                        // object.
                        adapter = newInstance(PACKAGE + "applovin.ApplovinInterstitialMediationAdapter",
                                activity, parameters, mediationListener, logger);
                    } else if (type == BannerType.NATIVE) {
                        adapter = newInstance(PACKAGE + "applovin.ApplovinNativeMediationAdapter",
                                context, parameters, mediationListener, logger);
                    }
                    break;
                case ADCOLONY:
                    if (type == BannerType.VIDEO) {
                        adapter = newInstance(PACKAGE + "adcolony.AdColonyVideoMediationAdapter",
                                adColonyArgs(parameters), activity, mediationListener, logger);
                    }
                    break;
                case VUNGLE:
                    if (type == BannerType.VIDEO) {
                        // closeButtonEnabled is boxed to a Boolean here; accepts maps a primitive
                        // boolean parameter to Boolean so such a constructor still matches.
                        adapter = newInstance(PACKAGE + "vungle.VungleVideoMediationAdapter",
                                activity, parameters, closeButtonEnabled, mediationListener, logger);
                    }
                    break;
                default:
                    // Only unknown names fail here; a known network without an adapter for this
                    // format falls through to the check below. The message keeps the command's
                    // original spelling.
                    throw new InvalidConfigurationException("Unknown network [" + command.getNetwork() + "]");
            }
            // instanceof is false for null too, so one check covers both a missing branch and a
            // built object that is not a MediationAdapter.
            if (!(adapter instanceof MediationAdapter)) {
                throw new InvalidConfigurationException("Network [" + command.getNetwork() + "] has no " + type + " adapter");
            }
            return (MediationAdapter) adapter;
        }

        @NonNull
        private ViewGroup requireContainer() throws InvalidConfigurationException {
            // Reached when a standard admob or mopub adapter is needed but setContainer was never
            // called.
            if (container == null) {
                throw new InvalidConfigurationException("No container for a " + type + " banner");
            }
            return container;
        }

        @NonNull
        private BannerSize requireSize() throws InvalidConfigurationException {
            if (size == null) {
                throw new InvalidConfigurationException("No size for a " + type + " banner");
            }
            return size;
        }
    }

    /**
     * The admob / mopub Args of the command's parameters: new Args.Builder(parameters).build().
     */
    @NonNull
    static Object networkArgs(@NonNull String network, @NonNull Map<String, String> parameters)
            throws InvalidConfigurationException {
        // "$Builder" is the binary name of the nested Builder class, which Class.forName needs;
        // the builder is made from the map and its build method returns the Args.
        final Object builder = newInstance(PACKAGE + network + ".Args$Builder", parameters);
        return invoke(builder, "build");
    }

    /**
     * AdColony's Args from the server parameters, with the default local ones (store, version).
     */
    @NonNull
    static Object adColonyArgs(@NonNull Map<String, String> parameters) throws InvalidConfigurationException {
        // The server-args builder made from the map is passed as it is to setServerArgs on the
        // outer builder, whose build then yields the Args.
        final Object serverArgs = newInstance(PACKAGE + "adcolony.Args$ServerArgs$Builder", parameters);
        final Object builder = newInstance(PACKAGE + "adcolony.Args$Builder");
        invoke(builder, "setServerArgs", serverArgs);
        return invoke(builder, "build");
    }

    /**
     * Builds the named class with the declared constructor whose parameters take these arguments.
     */
    @NonNull
    static Object newInstance(@NonNull String className, @NonNull Object... args) throws InvalidConfigurationException {
        final Class<?> cls;
        try {
            // Class.forName also runs the class's static initialisation, so failures there surface
            // through the catch below.
            cls = Class.forName(className);
        } catch (ClassNotFoundException | LinkageError e) {
            throw new InvalidConfigurationException("Adapter class unavailable: " + className, e);
        }
        // getDeclaredConstructors returns constructors in no particular order and the first one
        // that accepts the arguments is used, so when two could accept them either may run.
        for (Constructor<?> constructor : cls.getDeclaredConstructors()) {
            if (accepts(constructor.getParameterTypes(), args)) {
                try {
                    // Makes non-public constructors callable as well.
                    constructor.setAccessible(true);
                    return constructor.newInstance(args);
                } catch (InvocationTargetException e) {
                    // An exception thrown by the constructor itself arrives wrapped in
                    // InvocationTargetException and is unwrapped here.
                    throw unwrap(className, e);
                } catch (ReflectiveOperationException e) {
                    throw new InvalidConfigurationException("Cannot create " + className, e);
                }
            }
        }
        // Also reached when any argument is null, since no parameter type accepts null in accepts.
        throw new InvalidConfigurationException("No matching constructor in " + className);
    }

    @NonNull
    private static Object invoke(@NonNull Object target, @NonNull String name, @NonNull Object... args)
            throws InvalidConfigurationException {
        // getDeclaredMethods sees only methods declared on the object's own class, so build and
        // setServerArgs must be declared there and not only inherited.
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
                try {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw unwrap(target.getClass().getName() + "." + name, e);
                } catch (ReflectiveOperationException e) {
                    throw new InvalidConfigurationException("Cannot call " + name, e);
                }
            }
        }
        throw new InvalidConfigurationException("No method " + name + " in " + target.getClass().getName());
    }

    private static boolean accepts(@NonNull Class<?>[] types, @NonNull Object[] args) {
        // Counts must match exactly; a varargs parameter gets no special handling.
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // Reflection hands over arguments boxed, so boolean is mapped to Boolean; any other
            // primitive parameter such as int never matches, because isInstance on a primitive
            // class is always false.
            final Class<?> type = types[i] == boolean.class ? Boolean.class : types[i];
            if (!type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    @NonNull
    private static InvalidConfigurationException unwrap(@NonNull String what, @NonNull InvocationTargetException e) {
        // An InvalidConfigurationException thrown inside reflected code, for example by a nested
        // newInstance, is passed on unchanged; any other cause is wrapped with the name of the
        // failing class or method.
        final Throwable cause = e.getCause();
        if (cause instanceof InvalidConfigurationException) {
            return (InvalidConfigurationException) cause;
        }
        return new InvalidConfigurationException("Failed in " + what, cause == null ? e : cause);
    }

    /**
     * An adapter's listener bound to its command. The ad server's tracking URLs of the command
     * (parameters impressionUrls and clickUrls, comma separated) go with its impression and click.
     */
    private static final class CommandListener implements MediationListener {
        @NonNull
        private final MediationCommand command;
        @NonNull
        private final MediationAdapter.Listener listener;
        @NonNull
        private final List<String> impressionUrls;
        @NonNull
        private final List<String> clickUrls;

        private CommandListener(@NonNull MediationCommand command, @NonNull MediationAdapter.Listener listener) {
            this.command = command;
            this.listener = listener;
            // The tracking URLs are split once when the listener is built, not on every event.
            this.impressionUrls = urls(command.getParameters().get("impressionUrls"));
            this.clickUrls = urls(command.getParameters().get("clickUrls"));
        }

        @NonNull
        private static List<String> urls(@Nullable String value) {
            // split drops trailing empty parts but keeps spaces, so "a, b," gives "a" and " b";
            // the lists returned are fixed size.
            return TextUtils.isEmpty(value) ? Collections.<String>emptyList() : Arrays.asList(value.split(","));
        }

        @Override
        public void onStartLoad(@NonNull NetworkTimeout timeout) {
            listener.onStartLoad(command, timeout);
        }

        @Override
        public void onBannerLoaded() {
            listener.onBannerLoaded(command);
        }

        @Override
        public void onFailedToLoad(@NonNull AdapterStatus status) {
            listener.onFailedToLoad(command, status);
        }

        @Override
        public void onBannerShow() {
            listener.onBannerShow(command, impressionUrls);
        }

        @Override
        public void onBannerClicked() {
            // A click carries the impression URLs as well, so the banner side receives both lists
            // with the click.
            listener.onBannerClicked(command, clickUrls, impressionUrls);
        }

        @Override
        public void onBannerClose() {
            listener.onBannerClose(command);
        }

        @Override
        public void onVideoComplete() {
            listener.onVideoComplete(command);
        }
    }
}
