/*
 * Base page of the app's fragment navigation. Each lifecycle callback does its shared work first
 * and then calls the matching Impl hook that subclasses fill. onCreate injects SystemService
 * fields and registers the page in a static live list; onCreateView wraps the subclass content in
 * the page layout and fills AttachViewId fields; onDestroy marks the page destroyed and
 * unregisters it. The title bar, empty and loading views are built lazily by the helper's
 * ViewBuilder. The destroyed flag is read by the loading callbacks, and the live list lets
 * notifyFriendsDataChange reach other open pages.
 */
package com.solsabex.framework.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.bean.MenuItem;
import com.solsabex.framework.app.widget.EmptyView;
import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.app.widget.TitleBar;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.service.action.IOHandlerService;
import com.solsabex.framework.service.navigate.NavigateService;
import com.solsabex.framework.service.navigate.UIHelperService;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UiThreadHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of the app. Its view is [title bar] over the content from onCreateViewImpl, with the
 * empty and loading views laid over the content; pages are shown and closed through the host
 * activity's NavigateService ("navigate_svs"). Data is loaded with loadData: onPreAction on the UI
 * thread, onProcess on the network worker thread, then onGet, onFail or onError on the UI thread.
 */
public class BaseUIFragment<T extends BaseUIFragmentHelper> extends BaseSubFragment {

    /**
     * Live fragments, for the friends notifications.
     */
    private static final List<BaseUIFragment<?>> liveFragments = new ArrayList<BaseUIFragment<?>>();

    /**
     * Set in onCreateView; null before the view is first built.
     */
    protected LayoutInflater mInflater;

    /**
     * Set only by newFragment and used as the last fallback for the host activity and for
     * services.
     */
    private Context context;
    private Activity parentActivity;
    /**
     * The page that opened this one, set by setParent; null for a page shown in any other way.
     */
    private BaseUIFragment parent;
    private T helper;
    private ViewBuilder viewBuilder;

    /**
     * Sliding in from the right is the default; ANIM_NONE turns both animations off.
     */
    private AnimType animType = AnimType.RIGHT_TO_LEFT;
    private boolean slideable;
    private boolean touchDisabled;
    private HSlidingPaneLayout.PanelSlideListener panelSlideListener;
    /**
     * 0 by default, so pages get a title bar when they ask for one.
     */
    private int titleStyle;

    private TitleBar titleBar;
    private EmptyView emptyView;
    private LoadingView loadingView;
    private View contentView;
    private View rootView;
    private LinearLayout column;
    private HSlidingPaneLayout slidingLayout;

    /**
     * inited follows the view's life, finishing is set once by finish and never cleared, and
     * destroyed stops results posted after onDestroy.
     */
    private boolean inited;
    private boolean finishing;
    private boolean destroyed;

    public static <T> T newFragment(Context context, Class<T> cls) {
        try {
            // Needs an accessible no-argument constructor; any reflection failure is wrapped in
            // IllegalArgumentException. Classes that are not BaseUIFragment are created without a
            // context.
            T fragment = cls.getDeclaredConstructor().newInstance();
            if (fragment instanceof BaseUIFragment) {
                ((BaseUIFragment<?>) fragment).context = context;
            }
            return fragment;
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create fragment " + cls.getName(), e);
        }
    }

    // ---- navigation ----

    public void setParent(Activity activity, BaseUIFragment parent) {
        this.parentActivity = activity;
        this.parent = parent;
    }

    public BaseUIFragment getParent() {
        return parent;
    }

    public void showFragment(BaseUIFragment fragment) {
        // The new page gets this page as parent and this page's host activity before it is added,
        // so it can resolve services before it is attached.
        fragment.setParent(getHostActivity(), this);
        NavigateService navigateService = getNavigateService();
        // Without a host activity or navigate service the fragment is not shown, and no error is
        // raised.
        if (navigateService != null) {
            navigateService.addSubFragment(fragment);
        }
    }

    public void showFragment(Class<? extends BaseUIFragment> cls, Bundle args) {
        BaseUIFragment fragment = newFragment(getHostActivity(), cls);
        fragment.setArguments(args);
        showFragment(fragment);
    }

    public void finish() {
        if (finishing) {
            return;
        }
        // Set before the removal, so a second call made while the page is leaving does nothing; it
        // stays set even when no navigate service was found, so finish never retries.
        finishing = true;
        NavigateService navigateService = getNavigateService();
        if (navigateService != null) {
            navigateService.removeSubFragment(this);
        }
    }

    public boolean isFinishing() {
        return finishing;
    }

    public void removeAllFragment() {
        NavigateService navigateService = getNavigateService();
        if (navigateService != null) {
            navigateService.removeAllFragment();
        }
    }

    Activity getHostActivity() {
        // The attached activity comes first; before attaching, the activity from setParent is
        // used, then the newFragment context if it is an Activity.
        if (getActivity() != null) {
            return getActivity();
        }
        if (parentActivity != null) {
            return parentActivity;
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private NavigateService getNavigateService() {
        Activity activity = getHostActivity();
        return activity == null ? null : (NavigateService) activity.getSystemService("navigate_svs");
    }

    public void setAnimationType(AnimType animType) {
        this.animType = animType;
    }

    protected Animation getAnimationIn() {
        // Any other type returns null, so no slide is used.
        return animType == AnimType.RIGHT_TO_LEFT ? slide(1f, 0f) : null;
    }

    protected Animation getAnimationOut() {
        return animType == AnimType.RIGHT_TO_LEFT ? slide(0f, 1f) : null;
    }

    private static Animation slide(float fromX, float toX) {
        // RELATIVE_TO_SELF 1f is one full width, so entering slides in from the right edge and
        // leaving slides out to the right, over 300 ms.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
                Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(300);
        return animation;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // transit and nextAnim are ignored; the animation type alone decides.
        return enter ? getAnimationIn() : getAnimationOut();
    }

    /**
     * Lets the user swipe the page to the right to close it.
     */
    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
        if (slidingLayout != null) {
            // A page with touch disabled stays unslideable whatever is set here. Before the view
            // is built slidingLayout is null and only the flag is kept, for buildRootView to read.
            slidingLayout.setSlideable(slideable && !touchDisabled);
        }
    }

    public void setDisableTouch() {
        // touchDisabled is never cleared, so a later setSlideable(true) cannot turn sliding back
        // on.
        touchDisabled = true;
        if (slidingLayout != null) {
            slidingLayout.setSlideable(false);
        }
    }

    public void setPanelSlideListener(HSlidingPaneLayout.PanelSlideListener listener) {
        this.panelSlideListener = listener;
    }

    /**
     * 0: a title bar when the page asks getTitleBar; 1: none. On a page built already, the
     * title bar it has shows or goes.
     */
    public void setTitleStyle(int titleStyle) {
        this.titleStyle = titleStyle;
        if (titleBar != null) {
            // The bar is hidden rather than removed, so switching back to 0 shows the same bar.
            titleBar.setVisibility(titleStyle == 0 ? View.VISIBLE : View.GONE);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // False means the key is not handled here; subclasses return true to consume it.
        return false;
    }

    public void onNewIntent(Intent intent) {
    }

    // ---- services and helper ----

    public Object getSystemService(String name) {
        Context app = BaseApp.getAppContext();
        // App-level services are looked up first, so a name known to both the app and the activity
        // resolves to the app's service; the activity or the newFragment context is asked only
        // when the app returns null.
        Object service = app != null ? app.getSystemService(name) : null;
        if (service == null) {
            Context own = getHostActivity() != null ? getHostActivity() : context;
            if (own != null) {
                service = own.getSystemService(name);
            }
        }
        return service;
    }

    public T getUIFragmentHelper() {
        if (helper == null) {
            // The helper comes from the ui_helper_svs service once and is then cached; without
            // that service this throws NullPointerException.
            UIHelperService helperService = (UIHelperService) getSystemService("ui_helper_svs");
            helper = helperService.<T>getUIFragmentHelper(this);
        }
        return helper;
    }

    private ViewBuilder getViewBuilder() {
        if (viewBuilder == null) {
            // Cached for the page's life, so all three lazy views come from the same builder.
            viewBuilder = getUIFragmentHelper().buildViewBuilder();
        }
        return viewBuilder;
    }

    private void injectSystemServices() {
        // Walks from the concrete class up to, but not including, BaseUIFragment, so private
        // fields at every subclass level are found while this class's own fields are skipped.
        for (Class<?> cls = getClass(); cls != null && cls != BaseUIFragment.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                SystemService annotation = field.getAnnotation(SystemService.class);
                if (annotation != null) {
                    setField(field, getSystemService(annotation.value()));
                }
            }
        }
    }

    private void bindViews(View root) {
        for (Class<?> cls = getClass(); cls != null && cls != BaseUIFragment.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                AttachViewId annotation = field.getAnnotation(AttachViewId.class);
                if (annotation != null) {
                    // Searches the whole root, title bar and overlays included; an id that is not
                    // found sets the field to null.
                    setField(field, root.findViewById(annotation.value()));
                }
            }
        }
    }

    private void setField(Field field, Object value) {
        try {
            field.setAccessible(true);
            field.set(this, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot set " + field, e);
        }
    }

    // ---- lifecycle ----

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a pager may add this fragment again after it was destroyed
        destroyed = false;
        // Services are injected before onCreateImpl, so subclasses can use them there.
        injectSystemServices();
        synchronized (liveFragments) {
            // Registered here and removed in onDestroy; the list is shared across threads, and
            // every access holds its lock.
            liveFragments.add(this);
        }
        onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // Content is created first, so a getTitleBar call inside onCreateViewImpl leaves the bar
        // ready for buildRootView to place at the top.
        contentView = onCreateViewImpl(savedInstanceState);
        rootView = buildRootView(contentView);
        // Fields are bound after the page is assembled, so views in the title bar and overlays
        // resolve too.
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses get their own content view, not the wrapped root.
        onViewCreatedImpl(contentView, savedInstanceState);
        inited = true;
    }

    /**
     * The page: a column of the title bar (if asked for already) over the content, with the empty
     * and loading views laid over it; wrapped in an HSlidingPaneLayout when the page is slideable.
     */
    View buildRootView(View content) {
        Context ctx = getActivity();
        FrameLayout body = new FrameLayout(ctx);
        if (content != null) {
            // Views kept from an earlier onCreateView may still sit in the old page; detaching
            // them first stops addView from throwing IllegalStateException for a view that already
            // has a parent.
            body.addView(detach(content), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // getEmptyView and getLoadingView create the views on first use, so every page built with
        // a context has both, hidden until needed.
        if (getEmptyView() != null) {
            emptyView.setVisibility(View.GONE);
            body.addView(detach(emptyView), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        if (getLoadingView() != null) {
            loadingView.setVisibility(View.GONE);
            body.addView(detach(loadingView), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        column = new LinearLayout(ctx);
        column.setOrientation(LinearLayout.VERTICAL);
        // Only a title bar made already is placed here; one asked for later is inserted at index 0
        // by getTitleBar.
        if (titleBar != null) {
            column.addView(detach(titleBar), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // Height 0 with weight 1 gives the body all the height left under the title bar.
        column.addView(body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        View page = column;
        // Overlay pages skip the background, the click catcher and sliding, so the pages beneath
        // stay visible.
        if (isOverlay()) {
            return page;
        }
        // Pages stack in one container: an opaque, clickable page keeps touches off those below.
        if (page.getBackground() == null) {
            page.setBackgroundColor(Color.WHITE);
        }
        page.setClickable(true);
        // Sliding is decided when the view is built; a later setSlideable(true) does not wrap a
        // page built without it.
        if (!slideable) {
            return page;
        }
        slidingLayout = new HSlidingPaneLayout(ctx);
        slidingLayout.addView(page, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Panel events go to the listener set by setPanelSlideListener, read at event time, so it
        // can be set after the page is built.
        slidingLayout.setSlideable(!touchDisabled);
        slidingLayout.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                if (panelSlideListener != null) {
                    panelSlideListener.onPanelSlide(panel, slideOffset);
                }
            }

            @Override
            public void onPanelOpened(View panel) {
                if (panelSlideListener != null) {
                    panelSlideListener.onPanelOpened(panel);
                }
            }

            @Override
            public void onPanelClosed(View panel) {
                // The page has already slid out, so it leaves without its exit animation.
                setAnimationType(AnimType.ANIM_NONE);
                finish();
                if (panelSlideListener != null) {
                    panelSlideListener.onPanelClosed(panel);
                }
            }
        });
        return slidingLayout;
    }

    /**
     * Takes the view out of the page it was in when this fragment's view was built before.
     */
    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    /**
     * True for dialogs, which lie over other pages and keep them visible.
     */
    boolean isOverlay() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeImpl();
    }

    @Override
    public void onPause() {
        super.onPause();
        onPauseImpl();
    }

    @Override
    public void onStop() {
        super.onStop();
        onStopImpl();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared before onDestroyViewImpl, so isInited is already false inside that hook.
        inited = false;
        onDestroyViewImpl();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before unregistering and before onDestroyImpl; a load finishing later finds it set
        // and drops its result.
        destroyed = true;
        synchronized (liveFragments) {
            liveFragments.remove(this);
        }
        onDestroyImpl();
    }

    /**
     * The page above this one has closed: this page, and the pages it holds (its tabs), resume.
     */
    public void resumeUncovered() {
        // Calls only the onResumeImpl hooks, not the fragment lifecycle onResume.
        onResumeImpl();
        for (Fragment child : getChildFragmentManager().getFragments()) {
            // instanceof also skips null entries in the child list; only children already resumed
            // are resumed again, down through their own children.
            if (child instanceof BaseUIFragment && child.isResumed()) {
                ((BaseUIFragment<?>) child).resumeUncovered();
            }
        }
    }

    public void onCreateImpl(Bundle savedInstanceState) {
    }

    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Null content gives a page with just the title bar, empty and loading views.
        return null;
    }

    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
    }

    public void onResumeImpl() {
    }

    public void onPauseImpl() {
    }

    public void onStopImpl() {
    }

    public void onDestroyViewImpl() {
    }

    public void onDestroyImpl() {
    }

    /**
     * True once the view is created, until it is destroyed.
     */
    public boolean isInited() {
        return inited;
    }

    // ---- page views ----

    /**
     * The page's title bar (title style 0), made on the first call and put at the top of the page.
     */
    public TitleBar getTitleBar() {
        // Returns null for title style 1 or for a page without a context; once built, the same bar
        // is always returned.
        if (titleBar == null && titleStyle == 0 && getContext() != null) {
            titleBar = getViewBuilder().buildTitleBar(this);
            if (column != null) {
                // When the page is already built, index 0 puts the bar above the body.
                column.addView(titleBar, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
        return titleBar;
    }

    public EmptyView getEmptyView() {
        if (emptyView == null && getContext() != null) {
            emptyView = getViewBuilder().buildEmptyView(this);
        }
        return emptyView;
    }

    public LoadingView getLoadingView() {
        if (loadingView == null && getContext() != null) {
            loadingView = getViewBuilder().buildLoadingView(this);
        }
        return loadingView;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Hides the loading and empty views.
     */
    public void showContent() {
        if (loadingView != null) {
            // clearAnimation stops any animation still running on the loading view before it is
            // hidden.
            loadingView.clearAnimation();
            loadingView.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    public List<MenuItem> getMenuItems() {
        return null;
    }

    public void onMenuItemClick(MenuItem menuItem) {
    }

    // ---- data loading ----

    /**
     * Runs the default action, 0, with the given load type.
     */
    public void loadDefaultData(int loadType, Object... args) {
        loadData(0, loadType, args);
    }

    public void loadData(final int action, final int loadType, final Object... args) {
        // Callable from any thread: onPreAction always runs on the UI thread, synchronously when
        // the caller is already on it, and onProcess is posted only after it returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onPreAction(action, loadType);
                runOnWorkerThread(new Runnable() {
                    @Override
                    public void run() {
                        process(action, loadType, args);
                    }
                });
            }
        });
    }

    private void process(final int action, final int loadType, final Object... args) {
        try {
            // Throwable is caught, so Errors from onProcess also end in onError instead of ending
            // the worker.
            final BaseObject result = onProcess(action, loadType, args);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Results that arrive after onDestroy are dropped without any callback.
                    if (destroyed) {
                        return;
                    }
                    // isAvailable alone decides between onGet and onFail; a null result always
                    // goes to onFail.
                    if (result != null && result.isAvailable()) {
                        onGet(action, loadType, result, args);
                    } else {
                        onFail(action, loadType, result, args);
                    }
                }
            });
        } catch (final Throwable t) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed) {
                        onError(t);
                    }
                }
            });
        }
    }

    private void runOnWorkerThread(Runnable task) {
        IOHandlerService worker = (IOHandlerService) getSystemService("srv_io_handler_network");
        // Without the network IO service, each load gets its own new thread.
        if (worker != null) {
            worker.post(task);
        } else {
            new Thread(task, "load-data").start();
        }
    }

    private static void runOnUiThread(Runnable task) {
        // On the main thread the task runs at once instead of being posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            UiThreadHandler.post(task);
        }
    }

    /**
     * Before loading, on the UI thread: shows the loading view.
     */
    public void onPreAction(int action, int loadType) {
        if (getLoadingView() != null) {
            loadingView.showLoading();
        }
    }

    /**
     * Does the loading, on a worker thread.
     */
    public BaseObject onProcess(int action, int loadType, Object... args) {
        return null;
    }

    public void onGet(int action, int loadType, BaseObject result, Object... args) {
        showContent();
    }

    /**
     * The result is null or not available: shows the empty view, as "no network" when nothing came
     * back from the server.
     */
    public void onFail(int action, int loadType, BaseObject result, Object... args) {
        showContent();
        if (getEmptyView() == null) {
            return;
        }
        // No result, no raw response or an empty one counts as no network; any other failure shows
        // the error description, passed as both arguments of showEmpty.
        if (result == null || result.getRawResult() == null || result.getRawResult().length() == 0) {
            emptyView.showNoNetwork();
        } else {
            emptyView.showEmpty(result.getErrorDescription(), result.getErrorDescription());
        }
    }

    public void onError(Throwable throwable) {
        showContent();
    }

    // ---- friends ----

    /**
     * The fragment classes that this fragment's notifications go to.
     */
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle args) {
        // Null, the default, means notifyFriendsDataChange reaches nobody.
        return null;
    }

    /**
     * Hands params (as the extras of an Intent) to onFriendsDataChange of every live fragment
     * whose class is among getFriendsTags(params).
     */
    public void notifyFriendsDataChange(Bundle params) {
        Class<? extends BaseUIFragment<?>>[] friends = getFriendsTags(params);
        if (friends == null) {
            return;
        }
        // One Intent is built and handed to every target.
        final Intent intent = new Intent();
        if (params != null) {
            intent.putExtras(params);
        }
        // Targets are collected under the lock and called after it is released, so a callback that
        // creates or destroys pages does not change the list while it is iterated.
        List<BaseUIFragment<?>> targets = new ArrayList<BaseUIFragment<?>>();
        synchronized (liveFragments) {
            for (BaseUIFragment<?> fragment : liveFragments) {
                for (Class<?> friend : friends) {
                    // isInstance also matches subclasses of a friend class; the sender is never
                    // notified, null entries are skipped, and break adds each page once even if
                    // several classes match.
                    if (friend != null && friend.isInstance(fragment) && fragment != this) {
                        targets.add(fragment);
                        break;
                    }
                }
            }
        }
        for (final BaseUIFragment<?> target : targets) {
            // Each call goes to the UI thread; from the main thread they run at once, in the order
            // of the live list.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    target.onFriendsDataChange(intent);
                }
            });
        }
    }

    public void onFriendsDataChange(Intent intent) {
    }
}
