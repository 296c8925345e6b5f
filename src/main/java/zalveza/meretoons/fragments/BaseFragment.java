/*
 * Base class for the app's fragments, any of which can also be shown as a dialog, bundling shared
 * networking, screen tracking, error display and permission handling. Each instance is both the
 * success and the error listener for its network calls: subclasses override onResponse, while
 * onErrorResponse hides the loader and shows a toast chosen by error type. Loader, logging,
 * navigation and permission calls are forwarded to the host only when it is a BaseActivity;
 * otherwise they do nothing or return false. Requests are cancelled in onDestroy, and the instance
 * is retained across configuration changes.
 */
package zalveza.meretoons.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.NetworkError;
import com.android.volley.error.ParseError;
import com.android.volley.error.ServerError;
import com.android.volley.error.TimeoutError;
import com.android.volley.error.VolleyError;
import com.ralrotix.networklib.ImageRequestManager;
import com.ralrotix.networklib.NetworkManager;

import java.util.Arrays;

import org.json.JSONObject;

import zalveza.meretoons.MereToonsApplication;
import zalveza.meretoons.R;
import zalveza.meretoons.activities.BaseActivity;

public class BaseFragment extends DialogFragment implements Response.Listener<JSONObject>, Response.ErrorListener {
    /**
     * Created on first use by getNetworkManager and kept for the life of this fragment instance.
     */
    private NetworkManager mNetworkManager;
    private ImageRequestManager mImageRequestManager;
    /**
     * Bound to the looper of the thread that runs onCreate, normally the main thread.
     */
    private Handler mHandler;

    /**
     * Public constructor; the instance is retained across configuration changes.
     */
    public BaseFragment() {
        setRetainInstance(true);
    }

    /**
     * This method retrieve the instance of NetworkManager
     *
     * @param context context of the Calling Class.
     * @return NetworkManager a NetworkManager Instance
     * @see NetworkManager
     */
    public NetworkManager getNetworkManager(Context context) {
        // The manager is built with the context of the first call; later calls return the same
        // object whatever context they pass.
        if (mNetworkManager == null) {
            mNetworkManager = NetworkManager.newInstance(context);
        }
        return mNetworkManager;
    }

    public ImageRequestManager getImageRequestManager(Context context) {
        if (mImageRequestManager == null) {
            // Looked up once through getInstance and cached in the field for later calls.
            mImageRequestManager = ImageRequestManager.getInstance(context);
        }
        return mImageRequestManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();
        MereToonsApplication application = (MereToonsApplication) getActivity().getApplication();
        // The runtime subclass's simple name, such as ComicListFragment, is the screen name sent
        // to analytics on every resume.
        String screenName = getClass().getSimpleName();
        Log.i("GAv4_BaseFragment", "Screen name: " + screenName);
        application.sendScreenName(screenName);

    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Override this method in the child class to get the Network Call Update
     * Callback.
     *
     * @param jsonObject JSONObject of the successful response.
     * @param request    Request the response belongs to
     * @see #onErrorResponse(VolleyError)
     */
    @Override
    public void onResponse(JSONObject jsonObject, Request request) {

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // A response can arrive after the fragment is detached. Returning early avoids using a
        // null activity for the loader and the strings.
        if (getActivity() == null) {
            return;
        }
        hideLoader();
        // Network and timeout errors ask the user to check the connection, and server, parse and
        // auth failures show a generic message. Any other VolleyError type only hides the loader.
        if (volleyError instanceof NetworkError
                || volleyError instanceof TimeoutError) {
            showMessage(getActivity().getString(R.string.msg_chk_network));
        } else if (volleyError instanceof ServerError
                || volleyError instanceof ParseError
                || volleyError instanceof AuthFailureError) {
            showMessage(getActivity().getString(R.string.txt_went_wrong));
        }
    }

    protected void showMessage(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Override this method in the child class to work on the Network Change.
     *
     * @param state enum type that indicates whether internet is available or not
     */
    public void onNetworkChange(NetworkInfo.State state) {
        // Every state reaches an empty break, so this default does nothing; subclasses override it
        // to react.
        switch (state) {
            case CONNECTED:

                break;
            case CONNECTING:
                break;
            case DISCONNECTED:
                break;
            case DISCONNECTING:
                break;
            case SUSPENDED:
                break;
            case UNKNOWN:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks this fragment's network manager to cancel all its requests, whose listener is this
        // fragment, then hides the loader.
        getNetworkManager(getActivity()).cancelAllRequests();
        hideLoader();
    }


    protected void showLoader() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoader();
        }
    }

    protected void hideLoader() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideLoader();
        }
    }

    protected void log(String msg) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).log(msg);
        }
    }

    protected void log(String msg, Throwable error) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).log(msg, error);
        }
    }


    protected void addFragment(BaseFragment fragment) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).addFragment(fragment);
        }
    }

    protected void replaceFragment(BaseFragment fragment) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).replaceFragment(fragment);
        }
    }

    protected void showFragment(BaseFragment fragment) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showFragment(fragment);
        }
    }

    /**
     * Shows the fragment as a dialog in this fragment's child manager, tagged with its class name.
     * Nothing happens when the host is not a BaseActivity.
     */
    protected void showChildFragment(BaseFragment fragment) {
        if (getActivity() instanceof BaseActivity) {
            fragment.show(getChildFragmentManager(), fragment.getClass().getName());
        }
    }

    /**
     * Dismiss the fragment and its dialog.
     */
    @Override
    public void dismiss() {
        // After the normal dismissal, the dialog, if any, is also dismissed directly.
        super.dismiss();
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    /**
     * Returns the name of this fragment for the back stack.
     */
    public String getStackName() {
        // The fully qualified class name, so two instances of one class share a back stack name.
        return this.getClass().getName();
    }

    public String getTitle() {
        return "Mere Toons";
    }


    /**
     * Returns false whenever the host is not a BaseActivity, whatever the real grant state.
     */
    public boolean isPermitted(@NonNull String[] permissions) {
        return getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).isPermitted(permissions);
    }

    /**
     * Check for permission granted for a set of permissions
     *
     * @param permissions  permissions to check
     * @param grantResults grant results corresponding to each permission
     * @return {@code true} if all permissions are granted else {@code false}
     */
    public boolean isPermitted(@NonNull String[] permissions, int[] grantResults) {
        return getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).isPermitted(permissions, grantResults);
    }

    /**
     * Asks the hosting activity to request the given permissions.
     *
     * @param requestCode request code of the permission request
     */
    public void requestPermissions(final @NonNull int requestCode,
                                   @NonNull final String[] permissions, String msg) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).requestPermissions(requestCode, permissions, msg);
        }
    }


    /**
     * Shows the message and requests the permissions from this fragment if the user agrees;
     * otherwise reports all permissions as denied.
     *
     * @param requestCode request code of the permission request
     */
    public void requestPermissionsFragment(final @NonNull int requestCode,
                                           @NonNull final String[] permissions, String msg) {


        // Nothing is shown when the host is not a BaseActivity.
        if (getActivity() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.showMessageOKCancel(msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // On OK, the request goes through Fragment.requestPermissions (permissions
                    // first, then code), so the result comes back to this fragment's
                    // onRequestPermissionsResult. On Cancel, that same callback is called at once
                    // with every permission denied; for example, two permissions give {DENIED,
                    // DENIED}. Any other button does nothing.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        BaseFragment.this.requestPermissions(permissions, requestCode);
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        int[] denyAry = new int[permissions.length];
                        Arrays.fill(denyAry, PackageManager.PERMISSION_DENIED);
                        BaseFragment.this.onRequestPermissionsResult(requestCode, permissions, denyAry);
                    }
                }
            });
        }
    }


    protected void showError(JSONObject response) {
        String errorMsg = getErrorMsg(response);
        showMessage(errorMsg);
    }

    /**
     * Builds an OK-only dialog that back and outside touches cannot cancel; the listener runs once
     * OK dismisses it.
     */
    protected void showErrorDialog(JSONObject response, DialogInterface.OnDismissListener listener) {
        String errorMsg = getErrorMsg(response);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(errorMsg);
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnDismissListener(listener);
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    @NonNull
    protected String getErrorMsg(JSONObject response) {
        String errorMsg = null;
        if (response != null) {
            JSONObject errorObject = response.optJSONObject("error");
            if (errorObject != null) {
                errorMsg = errorObject.optString("errorMsg");
            }
        }

        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = getActivity().getString(R.string.txt_went_wrong);
        }
        return errorMsg;
    }
}
