package android.support.v4.c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Singleton that keeps receivers in two indexes: receiver to its filters, and action to its
 * filter/receiver entries. Every access to b, c and d locks on b.
 */
public final class k {
    private static final Object f;
    private static k g;
    private final Context a;
    private final HashMap<BroadcastReceiver, ArrayList<IntentFilter>> b;
    private final HashMap<String, ArrayList<b>> c;
    private final ArrayList<a> d;
    private final Handler e;

    /**
     * One queued delivery: the intent plus the entries it goes to.
     */
    private static class a {
        Intent a;
        ArrayList<b> b;

        a() {
        }
    }

    /**
     * A filter paired with its receiver. One instance is shared by every action list that filter
     * names.
     */
    private static class b {
        final IntentFilter a;
        final BroadcastReceiver b;

        b(IntentFilter filter, BroadcastReceiver receiver) {
            this.a = filter;
            this.b = receiver;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder(128);
            sb.append("Receiver{");
            sb.append(this.b);
            sb.append(" filter=");
            sb.append(this.a);
            sb.append("}");
            return sb.toString();
        }
    }

    static {
        f = new Object();
    }

    private k(Context context) {
        this.b = new HashMap<>();
        this.c = new HashMap<>();
        this.d = new ArrayList<>();
        this.a = context;
        // Message what == 1 drains the queue on the main looper, so onReceive runs on the main
        // thread.
        this.e = new Handler(context.getMainLooper()) {
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 1:
                        k.this.a();
                        break;
                    default:
                        super.handleMessage(message);
                        break;
                }
            }
        };
    }

    /**
     * Built from the application context, so the singleton never holds an Activity.
     */
    public static k a(Context context) {
        k instance;
        synchronized (f) {
            if (g == null) {
                g = new k(context.getApplicationContext());
            }
            instance = g;
        }
        return instance;
    }

    /**
     * Takes a snapshot of the queue under the lock and delivers outside it. A receiver can then
     * register or unregister during onReceive without deadlock, and anything queued meanwhile is
     * picked up by the next loop pass. Returns only when the queue is empty.
     */
    private void a() {
        while (true) {
            int i;
            a[] pending;
            synchronized (this.b) {
                int size = this.d.size();
                if (size <= 0) {
                    return;
                }
                pending = new a[size];
                this.d.toArray(pending);
                this.d.clear();
            }
            for (i = 0; i < pending.length; i++) {
                a record = pending[i];
                for (int i2 = 0; i2 < record.b.size(); i2++) {
                    record.b.get(i2).b.onReceive(this.a, record.a);
                }
            }
        }
    }

    /**
     * Matches entries by receiver identity, so every registration of this receiver is dropped,
     * duplicates included. Unknown receivers are ignored.
     */
    public void a(BroadcastReceiver receiver) {
        synchronized (this.b) {
            ArrayList<IntentFilter> filters = this.b.remove(receiver);
            if (filters != null) {
                for (int i = 0; i < filters.size(); i++) {
                    IntentFilter intentFilter = filters.get(i);
                    for (int i2 = 0; i2 < intentFilter.countActions(); i2++) {
                        String action = intentFilter.getAction(i2);
                        ArrayList<b> entries = this.c.get(action);
                        if (entries != null) {
                            for (int i3 = 0; i3 < entries.size(); i3++) {
                                if (entries.get(i3).b == receiver) {
                                    entries.remove(i3);
                                    // Step back after removal because the list shifts left.
                                    i3--;
                                }
                            }
                            // Empty action lists are removed so c never keeps a key with no
                            // entries.
                            if (entries.size() <= 0) {
                                this.c.remove(action);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Queues the intent for the entries of its action whose filter matches it (action, type,
     * scheme, data, categories) and asks the handler to deliver, unless a delivery is already
     * pending. Returns whether any receiver matched.
     */
    public boolean a(Intent intent) {
        synchronized (this.b) {
            ArrayList<b> entries = this.c.get(intent.getAction());
            if (entries == null) {
                return false;
            }
            String type = intent.resolveTypeIfNeeded(this.a.getContentResolver());
            ArrayList<b> matched = null;
            for (int i = 0; i < entries.size(); i++) {
                b entry = entries.get(i);
                if (entry.a.match(intent.getAction(), type, intent.getScheme(), intent.getData(),
                        intent.getCategories(), "k") >= 0) {
                    if (matched == null) {
                        matched = new ArrayList<>();
                    }
                    matched.add(entry);
                }
            }
            if (matched == null) {
                return false;
            }
            a record = new a();
            record.a = intent;
            record.b = matched;
            this.d.add(record);
            if (!this.e.hasMessages(1)) {
                this.e.sendEmptyMessage(1);
            }
            return true;
        }
    }

    /**
     * No duplicate check: registering the same pair twice gives two entries, and the receiver is
     * delivered to twice.
     */
    public void a(BroadcastReceiver receiver, IntentFilter intentFilter) {
        synchronized (this.b) {
            b entry = new b(intentFilter, receiver);
            ArrayList<IntentFilter> filters = this.b.get(receiver);
            if (filters == null) {
                filters = new ArrayList<>(1);
                this.b.put(receiver, filters);
            }
            filters.add(intentFilter);
            for (int i = 0; i < intentFilter.countActions(); i++) {
                String action = intentFilter.getAction(i);
                ArrayList<b> entries = this.c.get(action);
                if (entries == null) {
                    entries = new ArrayList<>(1);
                    this.c.put(action, entries);
                }
                entries.add(entry);
            }
        }
    }
}
