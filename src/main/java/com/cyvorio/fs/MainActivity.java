/*
 * Hosts every screen as a fragment in one container view and keeps its own list of them in add
 * order, whose last entry is the top page used for back handling, uncovering and intent and key
 * dispatch. On create it builds the container with a share-animation layer above it, listens for
 * logout to return to the login page, shows the root page by whether a user is stored, and lays
 * the splash on top. It also answers getSystemService, giving itself for "navigate_svs" and
 * preferring the app's service manager over the platform.
 */
package com.cyvorio.fs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyvorio.fs.beans.UserItem;
import com.cyvorio.fs.modules.MainFragment;
import com.cyvorio.fs.modules.login.LoginBySMSFragment;
import com.cyvorio.fs.modules.login.service.LoginService;
import com.cyvorio.fs.modules.login.service.UserStateChangeListener;
import com.cyvorio.fs.modules.main.SplashFragment;
import com.cyvorio.fs.xutils.Utils;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.service.navigate.NavigateService;
import com.solsabex.framework.utils.UiThreadHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The one activity: every screen is a fragment stacked in one container (the NavigateService
 * "navigate_svs"). The root page is the login page, or the main page when a user is stored; the
 * splash lies over it at the start.
 */
public class MainActivity extends FragmentActivity implements NavigateService {

    /**
     * Page ids for showPage; any value other than PAGE_MAIN shows the login page.
     */
    public static final int PAGE_LOGIN = 1;
    public static final int PAGE_MAIN = 3;

    /**
     * Mirror of the fragment stack in add order; it changes only through addSubFragment and
     * remove, which keep it in step with the FragmentManager.
     */
    private final List<BaseFragment> fragments = new ArrayList<BaseFragment>();
    private FrameLayout shareAnimLayer;

    private final UserStateChangeListener userStateListener = new UserStateChangeListener() {
        @Override
        public void onUserLogin(UserItem userItem) {
        }

        @Override
        public void onUserLogout(UserItem userItem) {
            // Logout may be reported off the UI thread, so the page switch is posted.
            showPageAsync(PAGE_LOGIN);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.main_container);
        shareAnimLayer = new FrameLayout(this);
        root.addView(container);
        // Added second, so it lies above every page in the container.
        root.addView(shareAnimLayer);
        setContentView(root);
        // Removed again in onDestroy, so the login service stops holding this activity.
        getLoginService().getObserver().addListener(userStateListener);

        // The root page is added before the splash, so the splash is on top and the root waits
        // under it.
        showPage(Utils.getLoginUser() == null ? PAGE_LOGIN : PAGE_MAIN);
        SplashFragment splash = BaseUIFragment.newFragment(this, SplashFragment.class);
        splash.setAnimationType(AnimType.ANIM_NONE);
        addSubFragment(splash);
    }

    @Override
    protected void onDestroy() {
        getLoginService().getObserver().removeListener(userStateListener);
        super.onDestroy();
    }

    private LoginService getLoginService() {
        return (LoginService) getSystemService("login_srv");
    }

    @Override
    public Object getSystemService(String name) {
        // Other names try the app's service manager first and fall back to the platform only when
        // it has none.
        if ("navigate_svs".equals(name)) {
            return this;
        }
        Object service = App.getInstance().getServiceManager().getService(name);
        return service != null ? service : super.getSystemService(name);
    }

    /**
     * Shows a page in place of every fragment on the stack; callable from any thread.
     */
    public void showPageAsync(final int page) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                showPage(page);
            }
        });
    }

    private void showPage(int page) {
        // Every page, splash included, is removed first, so the new page becomes the only entry.
        removeAllFragment();
        Class<? extends BaseUIFragment> cls = page == PAGE_MAIN ? MainFragment.class : LoginBySMSFragment.class;
        BaseUIFragment fragment = BaseUIFragment.newFragment(this, cls);
        fragment.setAnimationType(AnimType.ANIM_NONE);
        addSubFragment(fragment);
    }

    public Fragment getTopFragment() {
        // Null when the stack is empty.
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    @Override
    public void addSubFragment(BaseFragment fragment) {
        fragments.add(fragment);
        // The list is updated at once although the transaction runs later; commitAllowingStateLoss
        // lets a page be added after the state is saved, as a posted logout may do.
        getSupportFragmentManager().beginTransaction().add(R.id.main_container, fragment).commitAllowingStateLoss();
    }

    /**
     * Closes the page; when it was the top one, the page it uncovers resumes.
     */
    @Override
    public void removeSubFragment(BaseFragment fragment) {
        // Taken before removal, because afterwards the top is the page below.
        boolean wasTop = fragment == getTopFragment();
        // The new top is looked up only when the page was on the list and was the top; removing a
        // page from the middle uncovers nothing.
        Fragment top = remove(fragment) && wasTop ? getTopFragment() : null;
        if (top instanceof BaseUIFragment && top.isResumed()) {
            ((BaseUIFragment) top).resumeUncovered();
        }
    }

    private boolean remove(BaseFragment fragment) {
        // A fragment not on the list returns false with no transaction, so removing the same page
        // twice runs one transaction.
        if (!fragments.remove(fragment)) {
            return false;
        }
        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        return true;
    }

    @Override
    public void removeAllFragment() {
        // Removes from the top down; remove never calls resumeUncovered, so no page below resumes
        // in between.
        while (!fragments.isEmpty()) {
            remove(fragments.get(fragments.size() - 1));
        }
    }

    @Override
    public ViewGroup getShareAnimLayer() {
        return shareAnimLayer;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment top = getTopFragment();
        if (top instanceof BaseUIFragment) {
            BaseUIFragment fragment = (BaseUIFragment) top;
            // The top page may consume any key first.
            if (fragment.onKeyDown(keyCode, event)) {
                return true;
            }
            // Back closes the top page only when another lies under it; with one page left the key
            // falls to the activity's default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && fragments.size() > 1) {
                fragment.finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept as the activity's intent, then passed to every page, not just the top.
        setIntent(intent);
        // Iterates a copy, since a page may add or remove pages while handling the intent.
        for (BaseFragment fragment : new ArrayList<BaseFragment>(fragments)) {
            if (fragment instanceof BaseUIFragment) {
                ((BaseUIFragment) fragment).onNewIntent(intent);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every page hears the result, over a copy of the list, since any of them may have asked.
        for (BaseFragment fragment : new ArrayList<BaseFragment>(fragments)) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
