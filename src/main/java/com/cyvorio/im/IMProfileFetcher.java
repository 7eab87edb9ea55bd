/*
 * Resolves a user's profile for display. It looks first in a 100-entry in-memory LRU cache, then
 * in the local IMProfileTable database, and only when both miss does it fetch from the server
 * through IMProfileFetcherRunnable on a thread pool. A successful fetch is written to both caches.
 * setNameText and loadAvatar record in viewUsers which username each view last asked for, and
 * their asynchronous callbacks touch the view only while that record still matches. fetchProfile
 * and prefetchProfile always go to the network, while getDisplayName and hasProfile only read the
 * two caches.
 */
package com.cyvorio.im;

import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.imageloader.base.displayer.RoundDisplayer;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.im.database.IMProfile;
import com.cyvorio.im.database.IMProfileTable;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 获取用户个人信息的类，用户的身份ID为环信ID。
 * <p/>
 * 这里对获取个人信息的功能进行封装，拥有数据库缓存和内存缓存两层缓存，
 * 两层缓存都未命中时再从服务器拉取。
 */
public class IMProfileFetcher {

    private static IMProfileFetcher instance;

    /**
     * The instance is created lazily, and the method is synchronized so that concurrent first
     * callers share one instance.
     */
    public static synchronized IMProfileFetcher getInstance() {
        if (instance == null) {
            instance = new IMProfileFetcher();
        }
        return instance;
    }

    /**
     * Static and shared across all callers. LruCache counts each entry as one by default, so at
     * most 100 profiles are held, and the least recently used profile is evicted first.
     */
    private static final LruCache<String, IMProfile> profileCache = new LruCache<String, IMProfile>(100);

    private IMProfileTable profileTable;

    /**
     * A cached thread pool starts threads as needed, so there is no limit on how many profile
     * fetches run at once.
     */
    private ExecutorService executor;

    /**
     * The username each view was last asked to show; weak keys so views are not retained.
     */
    private final Map<Object, String> viewUsers = Collections.synchronizedMap(new WeakHashMap<Object, String>());

    private IMProfileFetcher() {
        profileTable = DataBaseManager.getInstance().getTable(IMProfileTable.class);
        executor = Executors.newCachedThreadPool();
    }

    /**
     * Forgets the user a view was last asked to show, so that a pending fetch leaves it alone.
     */
    public void forgetView(View view) {
        viewUsers.remove(view);
    }

    /**
     * 根据用户名设置TextView
     *
     * @param username 环信ID
     * @param view     TextView对象
     */
    public synchronized void setNameText(
            final String username, final TextView view, final String prefix,
            final String suffix, final String defaultName) {
        if (view != null) {
            // The view is recorded before the cache lookup, so even a cache hit supersedes an
            // earlier pending fetch. For example, if a view asks for A and A's fetch is pending, a
            // later request for B means A's callback will find "B" and leave the text alone.
            viewUsers.put(view, username);
        }
        IMProfile profile = profileCache.get(username);
        if (profile != null) {
            if (view != null) {
                if (!TextUtils.isEmpty(profile.nickname)) {
                    // With prefix "From ", nickname "Ann" and suffix "", the text is "From Ann".
                    // An empty nickname falls back to defaultName between the same prefix and
                    // suffix.
                    view.setText(prefix + profile.nickname + suffix);
                } else {
                    view.setText(prefix + defaultName + suffix);
                }
            }
        } else {
            profile = profileTable.findByUsername(username);
            if (profile != null) {
                if (view != null) {
                    if (!TextUtils.isEmpty(profile.nickname)) {
                        view.setText(prefix + profile.nickname + suffix);
                    } else {
                        view.setText(prefix + defaultName + suffix);
                    }
                }
                // A database hit is promoted into the memory cache, so the next lookup for this
                // user skips the database.
                profileCache.put(username, profile);
            } else {
                // Pending fetches are not de-duplicated, so two calls for the same uncached user
                // start two network requests.
                final IMProfileFetcherRunnable runnable = new IMProfileFetcherRunnable(username, new IMProfileFetcherCallback() {
                    @Override
                    public void onSuccess(final IMProfile profile) {
                        // IMProfileFetcherRunnable already posts this callback to the UI thread,
                        // so the cache and database writes happen there, and the view update is
                        // posted once more.
                        profileCache.put(profile.username, profile);
                        profileTable.save(profile);
                        // By the time this runs the TextView may have been reused for another
                        // user; it is only updated if it was last requested for this user.
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (view != null && TextUtils.equals(username, viewUsers.get(view))) {
                                    if (!TextUtils.isEmpty(profile.nickname)) {
                                        view.setText(prefix + profile.nickname + suffix);
                                    } else {
                                        view.setText(prefix + defaultName + suffix);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (view != null && TextUtils.equals(username, viewUsers.get(view))) {
                                    view.setText(prefix + defaultName + suffix);
                                }
                            }
                        });
                    }
                });
                executor.execute(runnable);
            }
        }

    }

    public synchronized void setNameTextWithDefault(
            final String username, final TextView view, final String defaultName) {
        // Shorthand for setNameText with an empty prefix and suffix.
        setNameText(username, view, "", "", defaultName);
    }

    /**
     * 加载用户的头像，目前的头像为圆头像
     *
     * @param username      用户的环信ID
     * @param view          ImageView控件
     * @param defaultAvatar 默认的头像
     */
    public synchronized void loadAvatar(final String username, final ImageView view,
                                        final int defaultAvatar) {
        if (view != null) {
            // The view is tracked the same way as in setNameText, keyed by the ImageView itself.
            viewUsers.put(view, username);
        }
        IMProfile profile = profileCache.get(username);
        if (profile != null) {
            if (view != null) {
                ImageFetcher.getInstance().loadImage(profile.photoUrl, new RoundDisplayer(view),
                        defaultAvatar);
            }
        } else {
            profile = profileTable.findByUsername(username);
            if (profile != null) {
                if (view != null) {
                    ImageFetcher.getInstance().loadImage(profile.photoUrl, new RoundDisplayer(view),
                            defaultAvatar);
                }
                profileCache.put(username, profile);
            } else {
                final IMProfileFetcherRunnable runnable = new IMProfileFetcherRunnable(username, new IMProfileFetcherCallback() {
                    @Override
                    public void onSuccess(final IMProfile profile) {
                        profileCache.put(profile.username, profile);
                        profileTable.save(profile);
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (view != null && TextUtils.equals(username, viewUsers.get(view))) {
                                    ImageFetcher.getInstance().loadImage(profile.photoUrl, new RoundDisplayer(view),
                                            defaultAvatar);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (view != null && TextUtils.equals(username, viewUsers.get(view))) {
                                    ImageFetcher.getInstance().loadImage("", new RoundDisplayer(
                                            view),
                                            defaultAvatar);
                                }
                            }
                        });
                    }
                });
                executor.execute(runnable);
            }
        }
    }

    /**
     * 直接获取用户信息
     *
     * @param username 环信username
     * @param callback 请求回调
     */
    public void fetchProfile(String username, final IMProfileFetcherCallback callback) {
        // Skips both caches and always requests from the server. A successful profile is written
        // to memory and the database before the optional callback, which may be null, receives it
        // on the UI thread.
        IMProfileFetcherRunnable runnable = new IMProfileFetcherRunnable(username, new IMProfileFetcherCallback() {
            @Override
            public void onSuccess(IMProfile profile) {
                profileCache.put(profile.username, profile);
                profileTable.save(profile);
                if (callback != null) {
                    callback.onSuccess(profile);
                }
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
        executor.execute(runnable);
    }

    /**
     * 预取用户信息并写入缓存
     *
     * @param username 用户环信ID
     */
    public void prefetchProfile(String username) {
        IMProfileFetcherRunnable runnable = new IMProfileFetcherRunnable(username,
                new IMProfileFetcherCallback() {
                    @Override
                    public void onSuccess(IMProfile profile) {
                        profileCache.put(profile.username, profile);
                        profileTable.save(profile);
                    }

                    @Override
                    public void onFailure() {
                    }
                });
        // Only the network request blocks the calling thread. The runnable posts its callback to
        // the UI thread, so the cache writes land later, not before this method returns.
        runnable.run(); // 在当前线程中同步执行该请求
    }

    /**
     * Only a missing profile falls back to userId. A cached profile with an empty nickname returns
     * that nickname as it is, unlike setNameText, which uses defaultName in that case.
     */
    public String getDisplayName(String userId) {
        IMProfile cache = profileCache.get(userId);
        String displayName;
        if (cache != null) {
            displayName = cache.nickname;
        } else {
            IMProfile profile = profileTable.findByUsername(userId);
            if (profile != null) {
                profileCache.put(userId, profile);
                displayName = profile.nickname;
            } else {
                displayName = userId;
            }
        }
        return displayName;
    }

    /**
     * Never touches the network. Unlike getDisplayName, a database hit here is not copied into the
     * memory cache.
     */
    public boolean hasProfile(String userId) {
        IMProfile cache = profileCache.get(userId);
        if (cache != null) {
            return true;
        }
        IMProfile profile = profileTable.findByUsername(userId);
        return profile != null;
    }
}
