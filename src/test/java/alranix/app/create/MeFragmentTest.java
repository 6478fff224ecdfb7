package alranix.app.create;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import alranix.app.qrcode.QrHelper;
import alranix.app.qrgen.MainActivity;
import alranix.app.qrgen.R;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rows of the Me page, clicked in the running app. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    private MainActivity activity;

    @Before
    public void openMePage() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.navigation_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int rowId) {
        activity.findViewById(rowId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowPackageManager packageManager() {
        return shadowOf(activity.getPackageManager());
    }

    @Test
    public void versionRowShowsTheManifestVersionAndFindsNoNewerOne() {
        assertEquals("v1.1.0", ((TextView) activity.findViewById(R.id.tv_version_value)).getText().toString());

        click(R.id.rl_version);
        assertEquals(activity.getString(R.string.latest_version), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rewardOpensThePaymentAppOnlyWhenInstalled() {
        click(R.id.rl_reward);
        assertEquals(activity.getString(R.string.tip_a_reward), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        packageManager().installPackage(alipay);
        click(R.id.rl_reward);
        Intent payment = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.eg.android.AlipayGphone", payment.getPackage());
        assertEquals("alipayqr", payment.getData().getScheme());
    }

    @Test
    public void rateOpensTheMarketOnlyWhenOneAnswers() {
        click(R.id.rl_mark);
        assertEquals(activity.getString(R.string.tip_uninstall_market), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName market = new ComponentName("market.app", "market.app.Details");
        packageManager().addActivityIfNotPresent(market);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        packageManager().addIntentFilterForActivity(market, filter);
        click(R.id.rl_mark);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("market://details?id=alranix.app.qrgen"), open.getData());
    }

    @Test
    public void shareSendsTheTextAndTheDownloadAddress() {
        click(R.id.rl_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.share_app_text)
                        + "\r\nhttp://a.app.qq.com/o/simple.jsp?pkgname=alranix.app.qrgen",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void feedbackOpensAndTheUnreadLabelIsSetOnResume() {
        TextView unread = (TextView) activity.findViewById(R.id.tv_unread);
        assertTrue(unread.isShown());
        assertEquals("", unread.getText().toString());

        click(R.id.rl_feedback);
        Intent feedback = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, feedback.getAction());
    }

    @Test
    public void clearCacheEmptiesTheCachesAndTheSettings() throws Exception {
        File cached = new File(activity.getCacheDir(), "cached.png");
        assertTrue(cached.createNewFile());
        QrHelper.setSize(activity, 300);

        click(R.id.rl_clear);
        assertFalse(cached.exists());
        assertEquals(500, QrHelper.getSize(activity));
        assertEquals(activity.getString(R.string.tip_clear_cache), ShadowToast.getTextOfLatestToast());
    }
}
