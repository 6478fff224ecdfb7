/*
 * Settings page with six rows that share one click handler, dispatched by view id: reward, rate in
 * the app market, feedback, share, clear cache and version check. When the view is created it
 * shows the app's version name. On every resume it asks the feedback SDK for the unread count and
 * posts the result to the view. The root view is inflated once and reused.
 */
package alranix.app.create;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;

import alranix.app.qrcode.QrHelper;
import alranix.app.qrgen.R;

public class MeFragment extends Fragment implements View.OnClickListener {

    /**
     * Package-private and set once by onCreateView and initViews.
     */
    View rootView;
    TextView unreadView;

    public static MeFragment newInstance() {
        return new MeFragment();
    }

    private void initViews() {
        rootView.findViewById(R.id.rl_reward).setOnClickListener(this);
        rootView.findViewById(R.id.rl_mark).setOnClickListener(this);
        rootView.findViewById(R.id.rl_feedback).setOnClickListener(this);
        rootView.findViewById(R.id.rl_share).setOnClickListener(this);
        rootView.findViewById(R.id.rl_clear).setOnClickListener(this);
        rootView.findViewById(R.id.rl_version).setOnClickListener(this);

        // version_value is used as a format string, with the version name from QrHelper as its
        // argument.
        String version = String.format(getString(R.string.version_value), QrHelper.getVersionName(getContext()));
        ((TextView) rootView.findViewById(R.id.tv_version_value)).setText(version);
        unreadView = ((TextView) rootView.findViewById(R.id.tv_unread));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_me, container, false);
            initViews();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ask for the unread feedback count each time onResume runs.
        FeedbackAPI.getFeedbackUnreadCount(new IUnreadCountCallback() {
            @Override
            public void onSuccess(final int count) {
                // Posting to the view runs the update on the main thread, whatever thread the
                // callback arrives on.
                unreadView.post(new Runnable() {
                    @Override
                    public void run() {
                        // A count of 3 gives the unread_count string formatted with 3, and a count
                        // of 0 gives an empty string. The view is made visible in both cases.
                        // getString needs the fragment to still be attached when this runs.
                        String unreadStr = count > 0 ? String.format(getString(R.string.unread_count), count) : "";
                        unreadView.setText(unreadStr);
                        unreadView.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here fall through and do nothing.
        switch (view.getId()) {
            case R.id.rl_reward:
                // When openAlipayQr returns false, the reward tip is shown as a toast.
                if (!QrHelper.openAlipayQr(getActivity(), "PAYMENT_CODE_PLACEHOLDER")) {
                    QrHelper.showToast(getActivity(), R.string.tip_a_reward);
                }
                break;
            case R.id.rl_mark:
                // The market is opened only when QrHelper reports one is available; otherwise a
                // toast explains that none is installed.
                if (QrHelper.isMarketAvailable(getContext())) {
                    QrHelper.openAppInMarket(getContext());
                } else {
                    QrHelper.showToast(getActivity(), R.string.tip_uninstall_market);
                }
                break;
            case R.id.rl_share:
                String share_txt = getString(R.string.share_app_text);
                StringBuilder builder = new StringBuilder();
                // The shared text is the app's share string, then a CRLF line break, then a
                // download address for this package.
                builder.append(share_txt).append("\r\nhttp://a.app.qq.com/o/simple.jsp?pkgname=alranix.app.qrgen");
                QrHelper.shareText(getActivity(), builder.toString());
                break;
            case R.id.rl_feedback:
                FeedbackAPI.openFeedbackActivity();
                break;
            case R.id.rl_clear:
                QrHelper.clearCache(getContext(), new String[]{""});
                QrHelper.showToast(getContext(), getString(R.string.tip_clear_cache));
                break;
            case R.id.rl_version:
                // Only the no-update outcome shows a toast; onCheckComplete is left empty.
                BDAutoUpdateSDK.uiUpdateAction(getContext(), new UICheckUpdateCallback() {
                    @Override
                    public void onCheckComplete() {
                    }

                    @Override
                    public void onNoUpdateFound() {
                        QrHelper.showToast(getContext(), getString(R.string.latest_version));
                    }
                });
                break;
        }
    }
}
