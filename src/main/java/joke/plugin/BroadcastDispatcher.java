/*
 * Keeps an in-process registry of broadcast receivers, indexed two ways: each receiver maps to the
 * filters it registered with, and each action string maps to the receiver-filter records that list
 * it. One instance per process is created lazily under a static lock from the application context.
 * Registration and draining of the pending list both synchronize on the receiverFilters map, so
 * that map's monitor guards both indexes and the pending list together.
 */
package joke.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

public class BroadcastDispatcher {

    /**
     * Pairs one filter with its receiver; the same record object is added to the list of every
     * action that filter names.
     */
    public static class ReceiverRecord {
        public final IntentFilter filter;

        public final BroadcastReceiver receiver;

        public ReceiverRecord(IntentFilter _filter,
                              BroadcastReceiver _receiver) {
            filter = _filter;
            receiver = _receiver;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder(128);
            builder.append("Receiver{").append(receiver);
            builder.append(" filter=").append(filter);
            builder.append("}");
            return builder.toString();
        }
    }

    /**
     * Receiver to every filter it was registered with; a receiver registered twice keeps both
     * filters, duplicates included.
     */
    public final HashMap<BroadcastReceiver, ArrayList<IntentFilter>> receiverFilters = new HashMap<BroadcastReceiver, ArrayList<IntentFilter>>();

    /**
     * Action string to its records; guarded by the receiverFilters monitor, not by its own.
     */
    public final HashMap<String, ArrayList<ReceiverRecord>> actionReceivers = new HashMap<String, ArrayList<ReceiverRecord>>();
    public static final Object LOCK = new Object();
    public static class PendingBroadcast {

    }

    public static BroadcastDispatcher instance;

    /**
     * Stores the application context rather than the given one, so an Activity passed on the first
     * call is not retained; later calls ignore their argument.
     */
    public static BroadcastDispatcher getInstance(Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new BroadcastDispatcher(context
                        .getApplicationContext());
            }

            return instance;
        }


    }

    public  final Context context;

    public final ArrayList<PendingBroadcast> pendingBroadcasts = new ArrayList<PendingBroadcast>();

    public void registerReceiver(BroadcastReceiver receiver,
                                 IntentFilter filter) {
        synchronized (receiverFilters) {
            ReceiverRecord entry = new ReceiverRecord(filter,
                    receiver);
            ArrayList<IntentFilter> filters = receiverFilters
                    .get(receiver);
            if (filters == null) {
                filters = new ArrayList<IntentFilter>(1);
                receiverFilters.put(receiver, filters);
            }

            filters.add(filter);
            // A filter with zero actions is still recorded under its receiver but is added to no
            // action list.
            final int N = filter.countActions();
            for (int i = 0; i < N; i++) {
                String action = filter.getAction(i);
                ArrayList<ReceiverRecord> entries = actionReceivers
                        .get(action);
                if (entries == null) {
                    entries = new ArrayList<ReceiverRecord>(1);
                    actionReceivers.put(action, entries);
                }
                entries.add(entry);
            }
        }
    }

    public BroadcastDispatcher(final Context context) {
        this.context = context;
        Handler handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    drainPending();
                } else {
                    super.handleMessage(msg);
                }
            }
        };
    }

    /**
     * The pending list is copied and cleared while the lock is held, so additions made meanwhile
     * are not lost or doubled; an empty list returns at once.
     */
    public final void drainPending() {

        while (true) {
            int N;
            PendingBroadcast[] pending;
            synchronized (receiverFilters) {
                N = pendingBroadcasts.size();
                if (N <= 0) {
                    return;
                }
                pending = new PendingBroadcast[N];
                pendingBroadcasts.toArray(pending);
                pendingBroadcasts.clear();
            }
            // 待发送的广播没有可投递的接收者
            throw new NullPointerException();
        }

    }
}
