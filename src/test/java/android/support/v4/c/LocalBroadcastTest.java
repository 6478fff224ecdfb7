/*
 * Registers one recording receiver before each test, with a filter for action alranix.SAVED and
 * category alranix.CODE. Each test then sends intents through the instance returned by k.a and
 * checks what the receiver got. The receiver stores each intent and the thread it ran on, so a
 * test can prove that delivery waited for the main looper to idle and ran on that looper's thread.
 */
package android.support.v4.c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Local broadcasts through k: register, send, deliver on the main looper, unregister. */
@RunWith(RobolectricTestRunner.class)
public class LocalBroadcastTest {

    private final List<Intent> received = new ArrayList<>();
    private final List<Thread> threads = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
            threads.add(Thread.currentThread());
        }
    };
    private k manager;

    @Before
    public void register() {
        manager = k.a(RuntimeEnvironment.getApplication());
        IntentFilter filter = new IntentFilter("alranix.SAVED");
        filter.addCategory("alranix.CODE");
        manager.a(receiver, filter);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sentIntentReachesItsReceiverOnTheMainLooper() {
        Intent intent = new Intent("alranix.SAVED").addCategory("alranix.CODE");

        // The test expects true from the send and no delivery until the main looper idles. After
        // that, the very same Intent object must arrive on the main thread.
        assertTrue(manager.a(intent));
        assertTrue(received.isEmpty());
        idle();
        assertEquals(1, received.size());
        assertSame(intent, received.get(0));
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
        manager.a(receiver);
    }

    @Test
    public void otherActionOrRefusedCategoryReachesNobody() {
        assertFalse(manager.a(new Intent("alranix.DELETED")));
        // The first intent fails on its action. The second fails on its category, because
        // alranix.OTHER is not in the filter.
        assertFalse(manager.a(new Intent("alranix.SAVED").addCategory("alranix.OTHER")));
        idle();
        assertTrue(received.isEmpty());
        // The receiver is removed at the end so no registration is left behind after the test.
        manager.a(receiver);
    }

    @Test
    public void nothingIsDeliveredAfterUnregistering() {
        manager.a(receiver);

        // An intent with no categories passes any filter's category test, so the false result here
        // comes only from the receiver being gone.
        assertFalse(manager.a(new Intent("alranix.SAVED")));
        idle();
        assertTrue(received.isEmpty());
    }
}
