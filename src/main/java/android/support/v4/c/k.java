/*
 * Delivers intents to receivers registered inside the process, asynchronously on the main looper.
 * Registering stores each filter under its receiver and adds one ReceiverRecord under each of the
 * filter's actions. Sending looks up records by the intent's action, keeps those whose filter
 * matches, queues them and posts message 1. The handler then drains the queue and calls onReceive
 * outside the lock. Unregistering removes the receiver from both indexes.
 */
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
 * filter/receiver entries. Every access to receiverFilters, actionEntries and pendingBroadcasts
 * locks on receiverFilters.
 */
public final class k {
    /**
     * Guards only the creation of instance in a(Context). It is separate from the lock on
     * receiverFilters.
     */
    private static final Object instanceLock;
    private static k instance;
    /**
     * The application context, passed to every onReceive call and used to resolve intent types.
     */
    private final Context appContext;
    private final HashMap<BroadcastReceiver, ArrayList<IntentFilter>> receiverFilters;
    /**
     * One ReceiverRecord is shared by all the action lists of the filter it was built for.
     */
    private final HashMap<String, ArrayList<ReceiverRecord>> actionEntries;
    /**
     * Each queued record carries only the entries that matched when the intent was sent.
     */
    private final ArrayList<BroadcastRecord> pendingBroadcasts;
    private final Handler handler;

    private static class BroadcastRecord {
        Intent intent;
        ArrayList<ReceiverRecord> entries;

        BroadcastRecord() {
        }
    }

    private static class ReceiverRecord {
        final IntentFilter filter;
        final BroadcastReceiver receiver;

        ReceiverRecord(IntentFilter filter, BroadcastReceiver receiver) {
            this.filter = filter;
            this.receiver = receiver;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder(128);
            sb.append("Receiver{");
            sb.append(this.receiver);
            sb.append(" filter=");
            sb.append(this.filter);
            sb.append("}");
            return sb.toString();
        }
    }

    static {
        instanceLock = new Object();
    }

    private k(Context context) {
        this.receiverFilters = new HashMap<>();
        this.actionEntries = new HashMap<>();
        this.pendingBroadcasts = new ArrayList<>();
        this.appContext = context;
        // The handler is bound to the main looper, so every delivery runs on the main thread;
        // message 1 is the only one it handles itself.
        this.handler = new Handler(context.getMainLooper()) {
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 1:
                        k.this.executePendingBroadcasts();
                        break;
                    default:
                        super.handleMessage(message);
                        break;
                }
            }
        };
    }

    public static k a(Context context) {
        synchronized (instanceLock) {
            if (instance == null) {
                // Only the first call's context is used, reduced to its application context; later
                // calls ignore their argument.
                instance = new k(context.getApplicationContext());
            }
            return instance;
        }
    }

    private void executePendingBroadcasts() {
        // Loops until the queue is empty, so broadcasts sent from inside onReceive during delivery
        // are delivered in the same run.
        while (true) {
            BroadcastRecord[] pending;
            synchronized (this.receiverFilters) {
                int size = this.pendingBroadcasts.size();
                if (size <= 0) {
                    return;
                }
                pending = new BroadcastRecord[size];
                // The queue is copied and cleared under the lock, so receivers run without holding
                // it and can register, unregister or send.
                this.pendingBroadcasts.toArray(pending);
                this.pendingBroadcasts.clear();
            }
            for (int i = 0; i < pending.length; i++) {
                BroadcastRecord record = pending[i];
                // A receiver unregistered after a send is still called for that send, because the
                // queued record holds its own entry list.
                for (int i2 = 0; i2 < record.entries.size(); i2++) {
                    record.entries.get(i2).receiver.onReceive(this.appContext, record.intent);
                }
            }
        }
    }

    public void a(BroadcastReceiver receiver) {
        synchronized (this.receiverFilters) {
            // Removing the receiver first makes unregistering an unknown receiver a no-op.
            ArrayList<IntentFilter> filters = this.receiverFilters.remove(receiver);
            if (filters != null) {
                for (int i = 0; i < filters.size(); i++) {
                    IntentFilter intentFilter = filters.get(i);
                    for (int i2 = 0; i2 < intentFilter.countActions(); i2++) {
                        String action = intentFilter.getAction(i2);
                        ArrayList<ReceiverRecord> entries = this.actionEntries.get(action);
                        if (entries != null) {
                            for (int i3 = 0; i3 < entries.size(); i3++) {
                                if (entries.get(i3).receiver == receiver) {
                                    entries.remove(i3);
                                    // Stepping back keeps the index on the element that shifted
                                    // into the removed slot: removing index 2 of 4 moves the old
                                    // index 3 to 2, which is checked next.
                                    i3--;
                                }
                            }
                            // Empty action lists are removed so actionEntries never keeps a key
                            // with no entries.
                            if (entries.size() <= 0) {
                                this.actionEntries.remove(action);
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
        synchronized (this.receiverFilters) {
            // An action with no entries returns false at once, without resolving the intent's
            // type.
            ArrayList<ReceiverRecord> entries = this.actionEntries.get(intent.getAction());
            if (entries == null) {
                return false;
            }
            String type = intent.resolveTypeIfNeeded(this.appContext.getContentResolver());
            ArrayList<ReceiverRecord> matched = null;
            for (int i = 0; i < entries.size(); i++) {
                ReceiverRecord entry = entries.get(i);
                if (entry.filter.match(intent.getAction(), type, intent.getScheme(), intent.getData(),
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
            BroadcastRecord record = new BroadcastRecord();
            record.intent = intent;
            record.entries = matched;
            this.pendingBroadcasts.add(record);
            // If a message is already queued, that pending drain will pick up this record too, so
            // one message serves many sends.
            if (!this.handler.hasMessages(1)) {
                this.handler.sendEmptyMessage(1);
            }
            return true;
        }
    }

    public void a(BroadcastReceiver receiver, IntentFilter intentFilter) {
        synchronized (this.receiverFilters) {
            // A single entry object is created per call and added under every action of the
            // filter.
            ReceiverRecord entry = new ReceiverRecord(intentFilter, receiver);
            ArrayList<IntentFilter> filters = this.receiverFilters.get(receiver);
            if (filters == null) {
                filters = new ArrayList<>(1);
                this.receiverFilters.put(receiver, filters);
            }
            // Registering the same receiver and filter twice stores it twice, so each matching
            // send calls the receiver twice; unregistering removes both copies.
            filters.add(intentFilter);
            // A filter with no actions is still stored in receiverFilters but can never match,
            // because sends look entries up by action.
            for (int i = 0; i < intentFilter.countActions(); i++) {
                String action = intentFilter.getAction(i);
                ArrayList<ReceiverRecord> entries = this.actionEntries.get(action);
                if (entries == null) {
                    entries = new ArrayList<>(1);
                    this.actionEntries.put(action, entries);
                }
                entries.add(entry);
            }
        }
    }
}
