/*
 * Builds a share-and-earn screen with three parts: a row of icons for a filtered set of installed
 * apps that accept plain-text sends, a "share more" chooser, and a view that shows the stored
 * referral code or a login prompt. The code is read from preferences on creation, the view is
 * bound, and then a POST to the referral policy endpoint is sent. Its response may replace the
 * link, quote, subject, message template and referral code, so later taps share the server's
 * values. Every share tap builds one ACTION_SEND text intent from these fields, sent to a single
 * package when the tapped view carries a package-name tag.
 */
package zalveza.meretoons.fragments;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zalveza.meretoons.R;
import zalveza.meretoons.activities.LoginActivity;
import zalveza.meretoons.utils.MTPreferences;

public class ShareFragment extends BaseFragment implements View.OnClickListener {
    /**
     * These are the defaults until the policy response replaces them. shareMsg stays empty unless
     * the server sends a template, and an empty shareMsg selects the quote-plus-link form in
     * onClick.
     */
    private String shareLink = "http://comics.example/app/webroot/jsonapi/sharedearn.php", shareMessage = "Read Comics on Mere Toons - ", shareSubject = "Mere Toons",
            referralCode = "", referralTips = "Share & earn rewards for each referral you make.", shareMsg = "";
    private TextView referralCodeView;

    public ShareFragment() {
    }

    public static ShareFragment newInstance() {
        Bundle args = new Bundle();
        ShareFragment fragment = new ShareFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return "Share & Earn";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here so that setReferralCodeView in onCreateView has a value before the network
        // reply arrives.
        referralCode = MTPreferences.getKeyReferralCode(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_share, container, false);
        ViewGroup shareOptionsViews = view.findViewById(R.id.share_options);
        addShareButtons(shareOptionsViews);
        view.findViewById(R.id.share_more).setOnClickListener(this);
        referralCodeView = view.findViewById(R.id.referral_code);
        setReferralCodeView();
        // Sent only after the views exist, because onResponse writes the tips and referral code
        // into this layout through getView().
        requestShareInfo();
        return view;
    }

    /**
     * Shows "Login" and makes the view tappable when the code is empty or is the literal text
     * "null" or "NA" (any case). Otherwise it shows the code and removes the listener, so tapping
     * a real code does not reach onClick.
     */
    private void setReferralCodeView() {
        if (TextUtils.isEmpty(referralCode)) {
            referralCodeView.setText("Login");
            referralCodeView.setOnClickListener(this);
        } else if (referralCode.equalsIgnoreCase("null") || referralCode.equalsIgnoreCase("NA")) {
            referralCodeView.setText("Login");
            referralCodeView.setOnClickListener(this);
        } else {
            referralCodeView.setText(referralCode);
            referralCodeView.setOnClickListener(null);
        }
    }

    /**
     * A null or empty list adds nothing. Each icon is tagged with its package name, and onClick
     * uses that String tag both to tell icons apart from the share-more button and to aim the
     * intent at that app.
     */
    private void addShareButtons(ViewGroup shareOptionsViews) {
        List<ResolveInfo> packageList = getPackageList();
        if (packageList != null && packageList.size() > 0) {
            for (ResolveInfo app : packageList) {
                ImageView imageView = new ImageView(getContext());
                imageView.setImageDrawable(app.loadIcon(getActivity().getPackageManager()));
                imageView.setTag(app.activityInfo.packageName);
                imageView.setOnClickListener(this);
                imageView.setPadding(10, 10, 10, 10);
                shareOptionsViews.addView(imageView);
            }
        }
    }

    private void requestShareInfo() {
        showLoader();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tokenId", MTPreferences.getTokenId(getContext()));
            // The request id 3000 is not checked in onResponse, which handles every reply as the
            // policy response.
            getNetworkManager(getContext()).jsonRequest(3000, "https://comics.example/app/webroot/jsonapi/referralpolicy.php", false, this, this, null, Request.Method.POST, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the separator by whether shareLink already has a query. With code "AB12", a link
     * without "?" gets "?referrer=AB12", and a link containing "?" gets "&referrer=AB12". An empty
     * code returns "".
     */
    private String getReferrer() {
        String referrer = "";
        if (!TextUtils.isEmpty(referralCode)) {
            referrer = (shareLink.contains("?")) ? "&referrer=" + referralCode : "?referrer=" + referralCode;
        }
        return referrer;
    }

    @Override
    public void onClick(View v) {
        // share_more has no tag, so its intent takes the chooser branch below, while tagged icons
        // send straight to their package.
        if (v.getId() == R.id.share_more || v.getTag() instanceof String) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // Without a server template, the intent uses quote + link + referrer plus a subject.
            // With a template, every "{referral_id}" is replaced by the current code and no
            // subject is set.
            if (TextUtils.isEmpty(shareMsg)) {
                intent.putExtra(Intent.EXTRA_TEXT, shareMessage + shareLink + getReferrer());
                intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
            } else
                intent.putExtra(Intent.EXTRA_TEXT, shareMsg.replace("{referral_id}", referralCode));

            Object pkgName = v.getTag();
            if (pkgName instanceof String) {
                intent.setPackage((String) pkgName);
                startActivity(intent);
            } else {
                startActivity(Intent.createChooser(intent, "Share Via"));
            }
        } else if (v.getId() == R.id.referral_code) {
            MTPreferences.setTokenId(getContext(), null);
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * Lists every activity that accepts a text/plain ACTION_SEND and keeps only two fixed package
     * names plus the default SMS app, compared case-insensitively, in the package manager's order.
     * Any exception returns null, which addShareButtons treats as no apps.
     */
    private List<ResolveInfo> getPackageList() {
        List<ResolveInfo> shareInfos = null;
        try {
            shareInfos = new ArrayList();
            String smsPackage = getDefaultSmsPackage();
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            // Get the list of apps that can handle this intent
            List<ResolveInfo> appList = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
            if (!appList.isEmpty()) {
                for (ResolveInfo res : appList) {
                    String pkg = res.activityInfo.packageName;
                    if (pkg.equalsIgnoreCase("com.whatsapp") || pkg.equalsIgnoreCase("com.facebook.katana")
                            || (!TextUtils.isEmpty(smsPackage) && pkg.equalsIgnoreCase(smsPackage))) {
                        shareInfos.add(res);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            shareInfos = null;
        }
        return shareInfos;
    }

    /**
     * From KitKat on, this asks Telephony for the default SMS app, which can be null;
     * getPackageList uses TextUtils.isEmpty, which covers both null and "". Earlier versions take
     * the first activity that views the mms-sms type, or "" if none.
     */
    private String getDefaultSmsPackage() {
        String defaultSmsPackage = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(getActivity());
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("vnd.android-dir/mms-sms");

            List<ResolveInfo> launchableSmsApp = getActivity().getPackageManager().queryIntentActivities(intent, 0);
            if (launchableSmsApp != null && launchableSmsApp.size() > 0)
                defaultSmsPackage = launchableSmsApp.get(0).activityInfo.packageName;
        }

        return defaultSmsPackage;
    }

    @Override
    public void onResponse(JSONObject response, Request request) {
        super.onResponse(response, request);
        hideLoader();
        // Nothing changes unless success is true and a data object is present.
        if (response.optBoolean("success")) {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                // optString with no fallback gives "" for a missing key, so missing data blanks
                // the tips and shareMsg, and shareMsg then falls back to the default message form.
                referralTips = data.optString("description");
                shareLink = data.optString("shareLink", shareLink);
                shareMessage = data.optString("shareQuote", shareMessage);
                shareSubject = data.optString("shareSubject", shareSubject);
                shareMsg = data.optString("shareMsg");
                // This local shadows the field. The field and preferences change only when the
                // server sends a non-empty referralId.
                String referralCode = data.optString("referralId");
                if (!TextUtils.isEmpty(referralCode)) {
                    // A server value of "null" is stored as empty, which setReferralCodeView shows
                    // as the Login prompt.
                    if (referralCode.equalsIgnoreCase("null"))
                        referralCode = "";
                    this.referralCode = referralCode;
                    MTPreferences.setKeyReferralCode(getContext(), referralCode);
                    setReferralCodeView();
                }
                TextView referralTipsView = getView().findViewById(R.id.referral_tips);
                referralTipsView.setText(referralTips);
            }
        }
    }
}
