package zalveza.meretoons.testsupport;

import com.privito.sdk.banner.AdUnitStorage;
import com.privito.sdk.banner.EndpointMap;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The ad SDK keeps per-ad-unit state (handshake, throttle, TTL, do-not-disturb, endpoints) in
 * statics for the whole process; Robolectric reuses its sandbox across test classes while
 * SystemClock starts again each test, so a test clears that state first.
 */
public final class AdState {

    private AdState() {
    }

    public static void reset() {
        clear(AdUnitStorage.class, "INSTANCES", null);
        clear(EndpointMap.class, "endpoints", EndpointMap.getInstance());
    }

    private static void clear(Class<?> type, String field, Object owner) {
        try {
            Field map = type.getDeclaredField(field);
            map.setAccessible(true);
            Map<?, ?> values = (Map<?, ?>) map.get(owner);
            synchronized (owner == null ? values : owner) {
                values.clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
