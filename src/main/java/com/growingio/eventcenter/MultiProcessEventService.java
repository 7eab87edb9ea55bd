/*
 * Hosts the event manager: onBind hands the same Binder to every client. Listeners that clients
 * register sit in a RemoteCallbackList. The last sticky event of each class is kept in a map keyed
 * by its class name. A plain post goes to every listener. A sticky post is stored first and then
 * broadcast the same way. The query methods read the map, by exact name or by type. The lifecycle
 * overrides only call through to Service.
 */
package com.growingio.eventcenter;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MultiProcessEventService extends Service {

    /**
     * RemoteCallbackList drops a listener once its hosting process dies. It also matches
     * unregister calls by the listener's binder.
     */
    private RemoteCallbackList<MultiProcessListener> listeners = new RemoteCallbackList<>();
    /**
     * Keyed by class name, so a newer sticky event of a class replaces the older one. For example,
     * two posts of class "a.B" leave only the second in the map.
     */
    private final Map<String, MultiProcessEvent> stickyEvents = new ConcurrentHashMap<>();

    private IBinder binder = new IMultiProcessEventManager.Stub() {
        @Override
        public void multiProcessPost(MultiProcessEvent event) {
            Log.e("MPEService", "异步事件中心收到：" + event.valid + "  class:" + event.getClass().getName());
            // beginBroadcast cannot be nested, so the lock keeps concurrent posts from starting a
            // second broadcast while one is running.
            synchronized (listeners) {
            final int N = listeners.beginBroadcast();
            for (int i = 0; i < N; i++) {
                MultiProcessListener client = listeners.getBroadcastItem(i);
                if (client != null) {
                    try {
                        // A RemoteException from one listener is printed, and the loop continues
                        // with the remaining listeners.
                        client.onPost(event);
                    } catch (RemoteException e) {
                       e.printStackTrace();
                    }
                }
            }

            // finishBroadcast must follow every beginBroadcast, or the next beginBroadcast fails.
            listeners.finishBroadcast();
            }
        }

        @Override
        public void multiProcessPostSticky(MultiProcessEvent event) {
            Log.e("MPEService", "postSticky:" + event.data);
            synchronized (stickyEvents) {
                // Stored before the broadcast, so a listener that queries getStickyEvent while
                // handling the callback already finds this event.
                stickyEvents.put(event.getClassName(), event);
            }
            synchronized (listeners) {
            final int N = listeners.beginBroadcast();
            for (int i = 0; i < N; i++) {
                MultiProcessListener client = listeners.getBroadcastItem(i);
                if (client != null) {
                    try {
                        client.onPostSticky(event);
                    } catch (RemoteException e) {
                       e.printStackTrace();
                    }
                }
            }

            listeners.finishBroadcast();
            }
        }

        @Override
        public MultiProcessEvent getStickyEvent(String eventName) {
            synchronized (stickyEvents) {
                // Exact-name lookup; a subclass's event is found only through
                // getInheritanceStickyEvents.
                return stickyEvents.get(eventName);
            }
        }

        @Override
        public List<MultiProcessEvent> getInheritanceStickyEvents(String eventName) {
            // Iterates the concurrent map without taking the stickyEvents lock, so puts that
            // happen during the loop may or may not be seen.
            Set<Map.Entry<String, MultiProcessEvent>> entryset = stickyEvents.entrySet();
            List<MultiProcessEvent> results = new CopyOnWriteArrayList<>();
            for (Map.Entry<String, MultiProcessEvent> event : entryset) {
                try {
                    // Both classes load without initialization. If either name fails to load, that
                    // entry is logged and skipped; an unknown eventName therefore logs once per
                    // entry and yields an empty list.
                    Class clz = Class.forName(event.getKey(), false, MultiProcessEventService.class.getClassLoader());
                    Class target = Class.forName(eventName, false, MultiProcessEventService.class.getClassLoader());
                    // Keeps events whose class is eventName or extends or implements it. For
                    // example, with B extending A, a query for "A" returns the event stored under
                    // "B".
                    if (target.isAssignableFrom(clz)) {
                        results.add(event.getValue());
                    }
                } catch (ClassNotFoundException e) {
                    Log.e("MPEService", "getInheritanceStickEvent:" + e.toString());
                }
            }
            return results;
        }

        @Override
        public void registerListener(MultiProcessListener listener) {
            listeners.register(listener);
        }

        @Override
        public void unregisterListener(MultiProcessListener listener) {
            listeners.unregister(listener);
        }

        @Override
        public void clearStickyEvents() {
            // Clears only the stored sticky events; registered listeners stay as they are.
            stickyEvents.clear();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets this same binder, so all bound processes share one listener list and
        // one sticky map.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(fd, writer, args);
    }
}
