/*
 * Shows an upgrade prompt as a dialog, built from an UpgradeInfo passed in its arguments, with a
 * network-loaded image and two buttons. A "hard" upgrade hides the reminder button and blocks
 * cancelling, so upgrade or back are the only ways out. When SplashActivity is the host, button
 * presses and the back key call into it, either to continue to the main screen or to open the
 * market, and then the dialog closes.
 */
package zalveza.meretoons.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.ui.NetworkImageViewPlus;

import zalveza.meretoons.R;
import zalveza.meretoons.activities.SplashActivity;
import zalveza.meretoons.upgrade.UpgradeInfo;

public class AppUpgradeFragment extends BaseFragment implements View.OnClickListener {
    public final static String EXTRA_UPGRADE_INFO = "upgradeInfo";
    private View upgradeView;
    private View reminderView;
    private UpgradeInfo upgradeInfo;
    private NetworkImageViewPlus upgradeImageView;

    public AppUpgradeFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the UpgradeInfo as a parcelable argument. onCreate reads it back from there, so the
     * fragment must be built through this method or be given the same argument.
     */
    public static AppUpgradeFragment newInstance(UpgradeInfo upgradeInfo) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_UPGRADE_INFO, upgradeInfo);

        AppUpgradeFragment fragment = new AppUpgradeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        upgradeInfo = getArguments().getParcelable(EXTRA_UPGRADE_INFO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_app_upgrade, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        upgradeView = view.findViewById(R.id.app_upgrade_btn);
        upgradeView.setOnClickListener(this);
        reminderView = view.findViewById(R.id.app_upgrade_reminder_btn);
        reminderView.setOnClickListener(this);
        // Compared without case, so "HARD" also counts. upgradeType must not be null here.
        if (upgradeInfo.upgradeType.equalsIgnoreCase("hard")) {
            reminderView.setVisibility(View.GONE);
            setCancelable(false);
        }
        upgradeImageView = (NetworkImageViewPlus) view.findViewById(R.id.app_upgrade_info_image);
        // Clears whatever drawable the view held before the new URL starts loading.
        upgradeImageView.setImageDrawable(null);

        upgradeImageView.setImageUrl(upgradeInfo.upgradeImage, getImageRequestManager(getContext()).getImageLoader());
    }

    @Override
    public void onClick(View v) {
        if (v == reminderView) {
            FragmentActivity activity = getActivity();
            if (activity instanceof SplashActivity) {
                ((SplashActivity) activity).startMainActivity();
            }
            dismiss();
        } else if (v == upgradeView) {
            FragmentActivity activity = getActivity();
            if (activity instanceof SplashActivity) {
                // The splash screen is finished before the market is opened, so leaving the market
                // does not return to it.
                activity.finish();
                ((SplashActivity) activity).startMarketActivity();
            }
            dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The key listener is attached again on every resume through getDialog, which needs the
        // fragment to be showing as a dialog.
        getDialog()
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Only the key-up of a back press is handled. The key-down returns false,
                        // so one press runs this block once.
                        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP) {
                            FragmentActivity activity = getActivity();
                            if (activity instanceof SplashActivity) {
                                // For a soft upgrade, back continues into the main screen. For a
                                // hard upgrade, back only finishes the splash activity.
                                if (upgradeInfo.upgradeType.equalsIgnoreCase("soft")) {
                                    ((SplashActivity) activity).startMainActivity();
                                }
                                activity.finish();
                            }
                            // The listener removes itself and returns true, so this press is
                            // consumed here and later key events get the dialog's default
                            // handling.
                            getDialog().setOnKeyListener(null);
                            return true;
                        } else
                            return false; //Pass on the event to the activity

                    }
                });
    }
}
