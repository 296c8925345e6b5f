/*
 * Shows the redeem screen. On creation it hides the view and posts the stored token to the
 * redeem-policy endpoint, and the reply decides what appears. If the OnlyEarn package has a launch
 * intent, the recharge conditions are shown and a tap opens the redeem deep link. Otherwise the
 * redeem policy is shown and a tap opens the install URL from the reply. The reply's balance is
 * also passed to NavigationActivity when that is the host.
 */
package zalveza.meretoons.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.ralrotix.networklib.NetworkManager;

import org.json.JSONException;
import org.json.JSONObject;

import zalveza.meretoons.R;
import zalveza.meretoons.activities.NavigationActivity;
import zalveza.meretoons.utils.MTPreferences;

public class RedeemFragment extends BaseFragment implements View.OnClickListener {

    public static final String APP_ID_ONLY_EARN = "com.zalveza.onlyearn";
    public static final String REDEEM_DEEP_LINK = "redeemapp://www.redeem.example/navigationActivity/recharge";
    /**
     * Identifier given to the redeem data request.
     */
    public static final int ID_REDEEM_DATA = 101;

    private String installUrl;
    /**
     * Set in showData and used only to tell whether the OnlyEarn app can be launched; this intent
     * is never started itself.
     */
    private Intent onlyEarnIntent;

    public RedeemFragment() {
    }

    public static RedeemFragment newInstance() {
        Bundle args = new Bundle();
        RedeemFragment fragment = new RedeemFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return "Redeem";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_redeem, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept invisible until showData gets a valid reply, so the empty layout is not seen while
        // loading or after an error.
        view.setVisibility(View.INVISIBLE);

        JSONObject param = new JSONObject();
        try {
            param.put("TOKENID", MTPreferences.getTokenId(getContext()));
            final NetworkManager networkManager = getNetworkManager(getContext());
            networkManager.jsonRequest(ID_REDEEM_DATA, "https://api.example/app/webroot/jsonapi/redeemedpolicy.php", false, this, this, null, Request.Method.POST, param);
            // Runs after the request is queued; a JSON failure skips both steps, so no loader is
            // left showing.
            showLoader();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(JSONObject response, Request request) {
        super.onResponse(response, request);

        hideLoader();

        // The reply needs success true and a data object; anything else goes to showError with the
        // whole reply.
        if (response.optBoolean("success")) {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                showData(data);
            } else {
                showError(response);
            }
        } else {
            showError(response);
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.redeem_action || vId == R.id.redeem_icon) {
            // installUrl and onlyEarnIntent are set in showData before these listeners are
            // attached, so a click always sees the reply's values.
            if (onlyEarnIntent == null) {// Intent not null means app can start this intent to open OnlyEarn app
                startRedeemActivity(Uri.parse(installUrl));
            } else {
                try {
                    startRedeemActivity(Uri.parse(REDEEM_DEEP_LINK));
                } catch (Exception e) {
                    e.printStackTrace();
                    startRedeemActivity(Uri.parse(installUrl));
                }
            }
        }
    }

    private void startRedeemActivity(Uri parsedUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(parsedUri);
        // NEW_TASK and CLEAR_TOP launch the viewer in its own task and clear any activities above
        // an existing instance of it; NO_ANIMATION skips the transition.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivity(intent);
    }

    private void showData(JSONObject response) {

        View view = getView();
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            Button redeemActionView = (Button) view.findViewById(R.id.redeem_action);
            TextView redeemDescView = (TextView) view.findViewById(R.id.redeem_description);
            redeemDescView.setMovementMethod(new ScrollingMovementMethod());
            ImageView redeemIconView = (ImageView) view.findViewById(R.id.redeem_icon);
            // Looked up on every reply, so installing or removing the app between visits changes
            // which branch is shown.
            onlyEarnIntent = getOnlyEarnIntent();
            String balance = response.optString("balance");

            FragmentActivity activity = getActivity();
            if (activity instanceof NavigationActivity) {
                ((NavigationActivity) activity).setBalance(balance);
            }

            installUrl = response.optString("installUrl");
            if (onlyEarnIntent == null) {
                String description = response.optString("redeemPolicy");
                // Concatenating with "" turns the parsed HTML into a plain String, so its styling
                // and links are not kept; Linkify below adds clickable web URLs back.
                redeemDescView.setText("" + Html.fromHtml(description));
                Linkify.addLinks(redeemDescView, Linkify.WEB_URLS);
                redeemDescView.setLinkTextColor(Color.parseColor("#0645AD"));
                redeemActionView.setText("Install");
                redeemIconView.setImageResource(R.drawable.install_app_icon);
            } else {
                String description = response.optString("rechargeConditions");
                redeemDescView.setText("" + Html.fromHtml(description));
                redeemActionView.setText("Click Here To Redeem");
                redeemIconView.setImageResource(R.drawable.ic_only_earn);
            }

            redeemActionView.setOnClickListener(this);
            redeemIconView.setOnClickListener(this);
        }
    }

    private Intent getOnlyEarnIntent() {
        // Returns null when the fragment is detached, when no PackageManager is available, or when
        // the package has no launch intent, for example because it is not installed.
        Intent onlyEarnIntent = null;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            PackageManager packageManager = activity.getPackageManager();
            if (packageManager != null) {
                onlyEarnIntent = packageManager.getLaunchIntentForPackage(APP_ID_ONLY_EARN);
            }
        }
        return onlyEarnIntent;
    }
}
