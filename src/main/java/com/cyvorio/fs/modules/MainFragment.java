/*
 * Runs the home screen: four child fragments sit in a SparseArray keyed by scene id, and a
 * ViewPager shows them, with the tab views kept in step through page-change and click handling.
 * When its view is created it logs into IM if a registration is stored, listens for online config
 * changes and refreshes the config. Each config change can start the IM login, ask for contacts
 * access, and then compare the stored phone-list version with the config. If they differ, or
 * contacts are not synced, it fetches the list through loadData and saves it into contacts. It
 * also routes push intents to a chat or a web page, reflects red-point state on tab badges, and
 * exits on a second back press within two seconds.
 */
package com.cyvorio.fs.modules;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.CircleHintView;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UiThreadHandler;
import com.hyphenate.chat.EMClient;
import com.igexin.sdk.PushManager;
import com.cyvorio.fs.App;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.OnlineServicePhoneInfo;
import com.cyvorio.fs.beans.PushInfoItem;
import com.cyvorio.fs.modules.main.MainClassesFragment;
import com.cyvorio.fs.modules.main.MainIMConversationFragment;
import com.cyvorio.fs.modules.main.MainMessageListFragment;
import com.cyvorio.fs.modules.main.MainProfileFragment;
import com.cyvorio.fs.modules.main.WebFragment;
import com.cyvorio.fs.services.config.OnlineConfigChangeListener;
import com.cyvorio.fs.services.config.OnlineConfigInfo;
import com.cyvorio.fs.services.config.OnlineConfigService;
import com.cyvorio.fs.services.redPoint.RedPointListener;
import com.cyvorio.fs.services.redPoint.RedPointService;
import com.cyvorio.fs.services.upgrade.UpdateService;
import com.cyvorio.fs.xutils.BoxLogUtils;
import com.cyvorio.fs.xutils.ConstUtils;
import com.cyvorio.fs.xutils.ContactsUtils;
import com.cyvorio.fs.xutils.DesktopIconUtils;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.Utils;
import com.cyvorio.im.IMService;

import java.util.ArrayList;

/**
 * 首页
 */
@Scene("scene_main")
public class MainFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    /**
     * Action code that loadData carries into onPreAction, onProcess and onGet, where it marks the
     * phone-list fetch.
     */
    public static final int ACTION_GET_PHONE_LIST = 1;
    /**
     * Scene ids are the keys of mSparseArray. Because keys 0..3 are all present and a SparseArray
     * keeps keys sorted, each id equals its page index: SCENE_CLASSES 2 sits at index 2.
     */
    public static final int SCENE_MESSAGE = 0;
    public static final int SCENE_IM = 1;
    public static final int SCENE_CLASSES = 2;
    public static final int SCENE_PROFILES = 3;
    @AttachViewId(R.id.main_tab_message)
    RelativeLayout mMainTabMessage;
    @AttachViewId(R.id.main_tab_im)
    RelativeLayout mMainTabIm;
    @AttachViewId(R.id.main_tab_classes)
    RelativeLayout mMainTabClasses;
    @AttachViewId(R.id.main_tab_profile)
    RelativeLayout mMainTabProfile;
    @AttachViewId(R.id.chv_main_im_message)
    private CircleHintView mRedPointMessageListUnreadCount;
    @AttachViewId(R.id.chv_main_profile_message)
    private CircleHintView mRedPointProfile;
    @SystemService("service_config")
    private OnlineConfigService mConfigService;
    /**
     * Runs on every config change, so the login and permission steps below can repeat.
     */
    private OnlineConfigChangeListener mOnlineConfigChangeListener = new OnlineConfigChangeListener() {
        @Override
        public void onConfigChanged() {
            boolean registerStatus = AppPreferences.getBoolean("easymobRegisterStatus", false);
            LogUtil.d("imService", "onConfigChange easymobRegisterStatus=" + registerStatus);
            // Logs in here only when a registration is stored and isLoginIM was left false by
            // onViewCreatedImpl; otherwise the login started there stands.
            if (registerStatus && !isLoginIM) {
                String username = AppPreferences.getString("easymobUsername");
                String password = AppPreferences.getString("easymobPassword");
                mIMService.login(username, password);//这里开始登陆
            }
            // Asks for contacts access whenever write access is missing; otherwise it goes
            // straight to the list check.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // The user's answer comes back in onRequestPermissionsResult under
                // REQUEST_CODE_CONTACTS, which calls checkMobileList on grant.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, REQUEST_CODE_CONTACTS);
            } else {
                checkMobileList();
            }

        }
    };
    private MainFragmentAdapter mMainFragmentAdapter;
    /**
     * Holds the four child fragments by scene id. The adapter, the page listener and the tab
     * clicks all convert between page index and id through it.
     */
    private SparseArray<BaseSubFragment> mSparseArray = new SparseArray<>();
    @AttachViewId(R.id.chv_main_tabs_message)
    private View mTabMessageRedPoint;
    @AttachViewId(R.id.main_pagers)
    private ViewPager mViewPager;
    /**
     * Holds a scene id, set in setCurrentTab. getCurrentFragement uses it as an adapter position
     * and setVisibleToUser uses it as a key, which agree only because ids equal indexes.
     */
    private int mCurrentTab;
    @SystemService("com.cyvorio.redpoint")
    private RedPointService mRedPointService;
    private RedPointListener mRedPointListener = new RedPointListener() {
        @Override
        public void onRedPointChanged(int align_tag) {
            // Only the values 2 and 4 are handled; any other value returned by alignValue leaves
            // both hint views as they are.
            switch (mRedPointService.alignValue(3, align_tag)) {
                case 2:
                    // With no children the count hint hides. With children it shows only when
                    // getText is non-empty; an empty text leaves the current visibility unchanged.
                    if (!mRedPointService.hasChildren(2)) {
                        mRedPointMessageListUnreadCount.setVisibility(View.GONE);
                    } else {
                        String text = mRedPointService.getText(align_tag);
                        if (!TextUtils.isEmpty(text)) {
                            mRedPointMessageListUnreadCount.setText(text);
                            mRedPointMessageListUnreadCount.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 4:
                    // The profile hint shows no text, only visibility driven by whether node 4 has
                    // children.
                    if (!mRedPointService.hasChildren(4)) {
                        mRedPointProfile.setVisibility(View.GONE);
                    } else {
                        mRedPointProfile.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // The listener receives a page position; keyAt turns it back into a scene id before
            // the tab state is updated.
            int sceneId = mSparseArray.keyAt(arg0);
            setCurrentTab(sceneId);
        }
    };
    @SystemService("service_im")
    private IMService mIMService;
    /**
     * Set from the stored registration flag when the view is created; it stops the config listener
     * from starting a second login.
     */
    private boolean isLoginIM;
    /**
     * True for 2000 ms after a first back press; a second press inside that window exits.
     */
    private boolean mExitMode = false;
    @SystemService("cn.cyvorio.rc.parent_update")
    UpdateService mUpdateService;//升级
    private OnlineServicePhoneInfo mPhoneInfo;//名单信息
    /**
     * 申请获取名单权限
     */
    public static final int REQUEST_CODE_CONTACTS = 1001;//通讯录

    /**
     * Fetches when either condition holds. Example: config version 5 with stored 4 fetches, and so
     * does an unsynced contacts state; synced with stored 5 does nothing.
     */
    private void checkMobileList() {//检测名单列表
        OnlineConfigInfo onlineConfigInfo = mConfigService.getConfig();
        //校验名单列表版本号
        boolean isContactsSynced = ContactsUtils.isContactsSynced(getContext());
        int mobileListVersion = AppPreferences.getInt(ConstUtils.mobileListVersionKey);
        if (!isContactsSynced || onlineConfigInfo.voiceMobileVersion != mobileListVersion) {
            // The fetch runs in onProcess and its result lands in onGet, both keyed on
            // ACTION_GET_PHONE_LIST.
            loadData(ACTION_GET_PHONE_LIST, 2);
        }
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        // onCreateImpl runs before onViewCreatedImpl, so the activity is bound before any login
        // call below.
        mIMService.bindActivity(getActivity());
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_main, null);
    }

    @Override
    public void onViewCreatedImpl(View contentView, Bundle param) {
        super.onViewCreatedImpl(contentView, param);
        BoxLogUtils.logEvent("jxhz001");

        PushManager.getInstance().getClientid(getActivity());
        if (AppPreferences.getBoolean("easymobRegisterStatus", false)) {//获取是否已注册
            // Set as soon as a stored registration is found, whatever the login's outcome, so the
            // config listener will not log in again.
            isLoginIM = true;
            String username = AppPreferences.getString("easymobUsername");
            String password = AppPreferences.getString("easymobPassword");
            EMClient.getInstance().isLoggedInBefore();
            mIMService.login(username, password);
        } else {
            isLoginIM = false;
        }
        // Registered before refresh() so the listener is in place for whatever the refresh
        // reports; it is removed in onDestroyViewImpl.
        mConfigService.getObserver().addListener(mOnlineConfigChangeListener);
        mConfigService.refresh();

        // initViews fills mSparseArray and the adapter, which the tab clicks, the page listener
        // and setVisibleToUser all read.
        initViews();
        initRedPoint();
        setOnClickListener();

        // Handles a push that launched the activity; the work is posted, so it runs after this
        // method returns.
        onNewIntent(getActivity().getIntent());
        if (Utils.getLoginUser() != null && !TextUtils.isEmpty(Utils.getLoginUser().userId)) {
            GrowingIO.getInstance().setUserId(Utils.getLoginUser().userId);
            LogUtil.d("test", "userId"+Utils.getLoginUser().userId);
        }
        // Resets this user's push counter, whose key is the fixed prefix plus the user id.
        AppPreferences.setIntValue("app_key_push_number" + Utils.getUserId(), 0);//修改推送的红点提示
        int unreadTotal = mIMService.getUnreadTotal();
        // A positive unread total sets the launcher badge; zero or below clears it.
        if (unreadTotal > 0) {
            DesktopIconUtils.setBadgeCount(getContext(), unreadTotal);
        } else {
            DesktopIconUtils.clearBadgeCount(getContext());
        }

    }

    @Override
    public void onPreAction(int action, int type) {
        // The base pre-action step is skipped only for the phone-list fetch; every other action
        // still runs it.
        if (ACTION_GET_PHONE_LIST != action) {
            super.onPreAction(action, type);
        }

    }

    @Override
    public BaseObject onProcess(int action, int type, Object... params) {
        BaseObject baseObject = null;
        switch (action) {
            case ACTION_GET_PHONE_LIST://获取名单列表
                DataAcquirer<OnlineServicePhoneInfo> phoneListAcquirer = new DataAcquirer<>();
                baseObject = phoneListAcquirer.get(OnlineServices.getVoiceMobileListUrl(), new OnlineServicePhoneInfo());
                break;
        }
        return baseObject;
    }

    @Override
    public void onGet(int action, int type, BaseObject result, Object... params) {
        super.onGet(action, type, result, params);
        switch (action) {
            case ACTION_GET_PHONE_LIST://名单列表获取成功
                // The object built by onProcess arrives here as result.
                mPhoneInfo = (OnlineServicePhoneInfo) result;
                // 更新保存本地
                updatePhoneList(mPhoneInfo.mobileList);
                break;
        }
    }

    /**
     * A null or empty list saves nothing and records no version, so the next checkMobileList
     * fetches again while the versions still differ.
     */
    private void updatePhoneList(ArrayList<String> mobileList) {
        //保存手机列表到联系人
        if (mobileList != null && !mobileList.isEmpty()) {
            BoxLogUtils.logEvent("jxhz002");
            try {
                ContactsUtils.saveMobileList(getContext(), mobileList);
                // The version is written only after the save returns; if the save throws, the
                // catch skips it and a later check retries.
                AppPreferences.setIntValue(ConstUtils.mobileListVersionKey, mConfigService.getConfig().voiceMobileVersion);//记录下
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Fragment getCurrentFragement() {
        // Passes the scene id as an adapter position; returns null before initViews has built the
        // adapter.
        return mMainFragmentAdapter == null ? null : mMainFragmentAdapter.getItem(mCurrentTab);
    }

    @Instrumented
    @Override
    public void onNewIntent(final Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        if (null != intent) {
            // Posted to the UI thread, so the extra is read and acted on later, not within this
            // call.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    PushInfoItem pushItem = (PushInfoItem) intent.getSerializableExtra("pushItem");

                    // The extra is removed once read, so handling the same intent again finds no
                    // push and does nothing.
                    intent.removeExtra("pushItem");
                    if (pushItem != null) {
                        // Uses the statisticsId query value as the event name: a webUrl ending
                        // "?statisticsId=abc" logs event "abc".
                        if (pushItem.webUrl != null && pushItem.webUrl.contains("statisticsId")) {
                            String realUrl = Uri.parse(pushItem.webUrl).getQueryParameter("statisticsId");
                            BoxLogUtils.logEventWithParams(realUrl, BoxLogUtils.getUserLogParams(), false);
                        }
                        // Type 1 opens a chat by conversation id and type 2 opens WebFragment with
                        // the URL; any other type only resets the push counter.
                        switch (pushItem.msgType) {
                            case 1:
                                getUIFragmentHelper().openChatWithUser(pushItem.conversationId);
                                break;
                            case 2:
                                Bundle args = new Bundle();
                                args.putString(WebFragment.WEBURL, "" + pushItem.webUrl);
                                showFragment(WebFragment.class, args);
                                break;
                        }
                        AppPreferences.setIntValue("app_key_push_number" + Utils.getUserId(), 0);
                    }
                }
            });
        }
    }

    private void initViews() {
        // Each child fragment is given this fragment as parent and no transition animation before
        // going into the pager.
        mMainMessageListFragment = newFragment(getActivity(), MainMessageListFragment.class);
        mMainMessageListFragment.setParent(getActivity(), this);
        mMainMessageListFragment.setAnimationType(AnimType.ANIM_NONE);
        mMainIMConversationFragment = newFragment(getActivity(), MainIMConversationFragment.class);
        mMainIMConversationFragment.setParent(getActivity(), this);
        mMainIMConversationFragment.setAnimationType(AnimType.ANIM_NONE);
        mMainClassesFragment = newFragment(getActivity(), MainClassesFragment.class);
        mMainClassesFragment.setParent(getActivity(), this);
        mMainClassesFragment.setAnimationType(AnimType.ANIM_NONE);
        mMainProfileFragment = newFragment(getActivity(), MainProfileFragment.class);
        mMainProfileFragment.setParent(getActivity(), this);
        mMainProfileFragment.setAnimationType(AnimType.ANIM_NONE);

        // Insertion order does not matter; SparseArray sorts by key, so keys 0..3 fix the page
        // order.
        mSparseArray.put(SCENE_MESSAGE, mMainMessageListFragment);
        mSparseArray.put(SCENE_IM, mMainIMConversationFragment);
        mSparseArray.put(SCENE_CLASSES, mMainClassesFragment);
        mSparseArray.put(SCENE_PROFILES, mMainProfileFragment);

        mMainFragmentAdapter = new MainFragmentAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mMainFragmentAdapter);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        // A limit of 3 pages on each side of the current one keeps all four child pages alive.
        mViewPager.setOffscreenPageLimit(3);
        // Matches the default mCurrentTab of 0, which is SCENE_MESSAGE.
        mMainTabMessage.setSelected(true);
        // ARGB color: fully opaque.
        mRedPointMessageListUnreadCount.setColor(0xfffe6174);
        mRedPointMessageListUnreadCount.setTextSize(11);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Undoes the config and page-change registrations made during view creation.
        mConfigService.getObserver().removeListener(mOnlineConfigChangeListener);
        mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
    }

    private void setOnClickListener() {
        mMainTabMessage.setOnClickListener(MainFragment.this);
        mMainTabIm.setOnClickListener(MainFragment.this);
        mMainTabClasses.setOnClickListener(MainFragment.this);
        mMainTabProfile.setOnClickListener(MainFragment.this);
    }

    /**
     * Only SCENE_MESSAGE has a tab red point; any other id is ignored.
     */
    public void setRedPointVisible(int tabId, boolean visible) {
        if (tabId == SCENE_MESSAGE) {
            mTabMessageRedPoint.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Instrumented
    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.main_tab_message:
                // Only moves the pager; tab selection and analytics follow through onPageSelected
                // and setCurrentTab.
                mViewPager.setCurrentItem(getTabIndexByTabId(SCENE_MESSAGE), true);
                break;
            case R.id.main_tab_im:
                mViewPager.setCurrentItem(getTabIndexByTabId(SCENE_IM), true);
                break;
            case R.id.main_tab_classes:
                mViewPager.setCurrentItem(getTabIndexByTabId(SCENE_CLASSES), true);
                break;
            case R.id.main_tab_profile:
                mViewPager.setCurrentItem(getTabIndexByTabId(SCENE_PROFILES), true);
                break;
        }
    }

    private void initRedPoint() {
        mRedPointService.getObserver().addListener(mRedPointListener);
        // Nodes 2 and 4 are the ones whose changes the listener reflects on the tab hints.
        mRedPointService.addNode(1, -1);
        mRedPointService.addNode(2, -1);
        mRedPointService.addNode(3, -1);
        mRedPointService.addNode(4, -1);
    }

    private int getTabIndexByTabId(int tabId) {
        // indexOfKey returns a negative value for an absent key; with keys 0..3 present it returns
        // the id itself.
        return mSparseArray.indexOfKey(tabId);
    }

    private void setCurrentTab(int tab) {
        // Each case selects exactly one tab and reports the child's class name as the page name;
        // an unknown id only updates mCurrentTab.
        mCurrentTab = tab;
        switch (tab) {
            case SCENE_MESSAGE:
                mMainTabMessage.setSelected(true);
                mMainTabClasses.setSelected(false);
                mMainTabIm.setSelected(false);
                mMainTabProfile.setSelected(false);
                GrowingIO.getInstance().setPageName(getActivity(), mMainMessageListFragment.getClass().getSimpleName());
                break;
            case SCENE_IM:
                mMainTabIm.setSelected(true);
                mMainTabMessage.setSelected(false);
                mMainTabClasses.setSelected(false);
                mMainTabProfile.setSelected(false);
                GrowingIO.getInstance().setPageName(getActivity(), mMainIMConversationFragment.getClass().getSimpleName());
                break;

            case SCENE_CLASSES:
                mMainTabMessage.setSelected(false);
                mMainTabClasses.setSelected(true);
                mMainTabIm.setSelected(false);
                mMainTabProfile.setSelected(false);
                GrowingIO.getInstance().setPageName(getActivity(), mMainClassesFragment.getClass().getSimpleName());
                break;
            case SCENE_PROFILES:
                mMainTabMessage.setSelected(false);
                mMainTabClasses.setSelected(false);
                mMainTabIm.setSelected(false);
                mMainTabProfile.setSelected(true);
                GrowingIO.getInstance().setPageName(getActivity(), mMainProfileFragment.getClass().getSimpleName());
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // A back key-down is always consumed (returns true); other keys return false. A second
        // press within the exit window exits the app and finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mExitMode) {
                ((App) (BaseApp.getAppContext())).exitApp();
                getActivity().finish();
            } else {
                // The toast needs a live activity, but exit mode is armed either way.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Toast toast = Toast.makeText(getActivity(), "再按一次后退键退出程序", Toast.LENGTH_SHORT);
                    toast.show();
                    VdsAgent.showToast(toast);
                }
                mExitMode = true;
                UiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mExitMode = false;
                    }
                }, 2000);
            }
            return true;
        }
        return result;
    }

    private MainMessageListFragment mMainMessageListFragment;
    private MainIMConversationFragment mMainIMConversationFragment;
    private MainClassesFragment mMainClassesFragment;
    private MainProfileFragment mMainProfileFragment;

    /**
     * Only a visible state is passed on, and only to the current child; hiding is not forwarded.
     * The bound check keeps mCurrentTab within the four entries.
     */
    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        if (isInited() && visible && getActivity() != null) {
            if (mSparseArray != null && mSparseArray.size() > 0) {
                if (mCurrentTab < mSparseArray.size()) {
                    mSparseArray.get(mCurrentTab).setVisibleToUser(visible);
                }
            }
        }
    }

    /**
     * Pager positions are SparseArray indexes, so position 3 returns the profile fragment and the
     * count is 4.
     */
    private class MainFragmentAdapter extends FragmentPagerAdapter {

        public MainFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mSparseArray.valueAt(position);
        }

        @Override
        public int getCount() {
            return mSparseArray.size();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_CONTACTS: {
                // Only the first result is checked, which is READ_CONTACTS from the request's
                // order. A denial does nothing until a later config change asks again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkMobileList();
                }
                break;
            }

        }
    }

}
