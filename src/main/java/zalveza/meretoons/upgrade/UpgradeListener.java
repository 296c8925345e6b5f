package zalveza.meretoons.upgrade;

import com.android.volley.error.VolleyError;

/**
 * This listener is used to notify completion of {@link UpgradeChecker}.
 */
public interface UpgradeListener {

    /**
     * Invoked when upgrade information has been downloaded.
     *
     * @param upgradeInfo UpgradeInfo object contains information required for upgrade
     * @param error       VolleyError
     */
    void onUpgrade(UpgradeInfo upgradeInfo, VolleyError error);

    /**
     * Receives null when the upgrade image failed to load.
     */
    void onUpgradeLoaded(UpgradeInfo upgradeInfo);
}
