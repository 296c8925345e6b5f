/*
 * Holds what the app shows when offering an upgrade: whether it is required, its type ("hard" or
 * "soft"), the two button labels and an image URL. Values come either from a server JSON object,
 * where the EXTRA_ key constants name the fields and missing ones fall back to the field defaults,
 * or from a Parcel. Being Parcelable lets it travel between components; the parcel constructor
 * must read fields in exactly the order writeToParcel writes them.
 */
package zalveza.meretoons.upgrade;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains information required for upgrade.
 */
public class UpgradeInfo implements Parcelable {

    public static final String EXTRA_IS_APP_UPGRADE_REQUIRED = "isAppUpgradeRequired";
    public static final String EXTRA_UPGRADE_IMAGE = "upgradeImage";
    public static final String EXTRA_UPGRADE_TYPE = "upgradeType";
    public static final String EXTRA_UPGRADE_TYPE_HARD = "hard";
    public static final String EXTRA_UPGRADE_TYPE_SOFT = "soft";
    public static final String EXTRA_REMINDER_LABEL = "reminderLabel";
    public static final String EXTRA_REMINDER_LABEL_VALUE = "Remind me later";

    public static final String EXTRA_UPGRADE_LABEL = "upgradeLabel";
    public static final String EXTRA_UPGRADE_LABEL_VALUE = "Upgrade Now";

    /**
     * These initial values are the fallbacks the JSON constructor uses, because it passes each
     * current field as optString's default.
     */
    public boolean isAppUpgradeRequired = false;
    public String upgradeType = EXTRA_UPGRADE_TYPE_SOFT;
    public String reminderLabel = EXTRA_REMINDER_LABEL_VALUE;
    public String upgradeLabel = EXTRA_UPGRADE_LABEL_VALUE;
    public String upgradeImage = "";

    public UpgradeInfo() {

    }

    /**
     * Read order must mirror writeToParcel: one byte for the flag, then upgradeType,
     * reminderLabel, upgradeLabel and upgradeImage.
     */
    protected UpgradeInfo(Parcel in) {
        isAppUpgradeRequired = in.readByte() != 0;
        upgradeType = in.readString();
        reminderLabel = in.readString();
        upgradeLabel = in.readString();
        upgradeImage = in.readString();
    }

    public UpgradeInfo(JSONObject jsonObject) {
        // optBoolean gives false when the key is absent.
        isAppUpgradeRequired = jsonObject.optBoolean(EXTRA_IS_APP_UPGRADE_REQUIRED);
        upgradeType = jsonObject.optString(EXTRA_UPGRADE_TYPE, upgradeType);
        reminderLabel = jsonObject.optString(EXTRA_REMINDER_LABEL, reminderLabel);
        upgradeLabel = jsonObject.optString(EXTRA_UPGRADE_LABEL, upgradeLabel);
        // No fallback is passed here, so an absent key yields an empty string.
        upgradeImage = jsonObject.optString(EXTRA_UPGRADE_IMAGE);
    }

    /**
     * Throws JSONException when the text does not parse as a JSON object.
     */
    public UpgradeInfo(String jsonString) throws JSONException {
        this(new JSONObject(jsonString));
    }

    /**
     * Android uses this static CREATOR to rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Creator<UpgradeInfo> CREATOR = new Creator<UpgradeInfo>() {
        @Override
        public UpgradeInfo createFromParcel(Parcel in) {
            return new UpgradeInfo(in);
        }

        @Override
        public UpgradeInfo[] newArray(int size) {
            return new UpgradeInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean goes in as one byte, 1 or 0; the parcel constructor treats any nonzero byte
        // as true.
        dest.writeByte((byte) (isAppUpgradeRequired ? 1 : 0));
        dest.writeString(upgradeType);
        dest.writeString(reminderLabel);
        dest.writeString(upgradeLabel);
        dest.writeString(upgradeImage);
    }
}
