/*
 * Routes the host fragment to the app's screens: each open or show method packs its inputs into a
 * Bundle, a callback or both, creates the target fragment or dialog, and passes it to the host
 * BaseUIFragment to be shown. The host given to the constructor is the only state, and every
 * screen is started from it, its activity or its context. The helper also supplies the app's view
 * builder and exposes the host's title bar and empty view as the app's widget types. playVideo and
 * openChat do nothing on empty input, while the other methods pass their arguments on as given.
 */
package com.cyvorio.fs.modules;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.BaseUIFragmentHelper;
import com.solsabex.framework.app.fragment.ViewBuilder;
import com.cyvorio.fs.beans.ClassInfo;
import com.cyvorio.fs.beans.CreateClassInfo;
import com.cyvorio.fs.modules.detail.DetailNoticeFragment;
import com.cyvorio.fs.modules.detail.DetailOralWorkFragment;
import com.cyvorio.fs.modules.detail.DetailResearchFragment;
import com.cyvorio.fs.modules.grade.ClassePropertyFragment;
import com.cyvorio.fs.modules.grade.CreateClasseFragment;
import com.cyvorio.fs.modules.grade.ICreateClassSuccessCallback;
import com.cyvorio.fs.modules.grade.IJoinClassSuccessCallback;
import com.cyvorio.fs.modules.grade.JoinClassFragment;
import com.cyvorio.fs.modules.im.IMChatFragment;
import com.cyvorio.fs.modules.im.video.GestureVideoFragment;
import com.cyvorio.fs.modules.main.WebFragment;
import com.cyvorio.fs.modules.messages.PicPreviewListFragment;
import com.cyvorio.fs.modules.profile.ChooseNameFragment;
import com.cyvorio.fs.modules.publish.ClockInPoemDescFragment;
import com.cyvorio.fs.modules.publish.CreateNoticeFragment;
import com.cyvorio.fs.modules.publish.DetailClockinFragment;
import com.cyvorio.fs.modules.publish.dialog.CreateNoticeEntryDialog;
import com.cyvorio.fs.modules.publish.poem.SearchPoemListFragment;
import com.cyvorio.fs.widgets.BoxEmptyView;
import com.cyvorio.fs.widgets.BoxTitleBar;
import com.cyvorio.fs.widgets.FrameDialog;
import com.cyvorio.fs.xutils.BoxViewBuilder;
import com.cyvorio.fs.xutils.OnlineServices;

import java.util.ArrayList;

public class UIFragmentHelper extends BaseUIFragmentHelper {

    /**
     * The host stored here is what getBaseUIFragment returns in every method below, so all screens
     * open on top of it.
     */
    public UIFragmentHelper(BaseUIFragment<?> fragment) {
        super(fragment);
    }

    @Override
    public ViewBuilder buildViewBuilder() {
        // A new BoxViewBuilder is returned on each call.
        return new BoxViewBuilder();
    }

    @Override
    public int getThemeResId() {
        return -1;
    }

    /**
     * The cast assumes the host's title bar is a BoxTitleBar; any other type throws
     * ClassCastException, while null passes through.
     */
    public BoxTitleBar getBoxTitleBar() {
        return (BoxTitleBar) getBaseUIFragment().getTitleBar();
    }

    /**
     * Same cast rule as the title bar, here for BoxEmptyView.
     */
    public BoxEmptyView getBoxEmptyView() {
        return (BoxEmptyView) getBaseUIFragment().getEmptyView();
    }

    public void playVideo(String url) {
        // A null or empty url opens nothing; otherwise the url reaches the video screen under
        // play_path through the class-based showFragment.
        if (!TextUtils.isEmpty(url)) {
            Bundle args = new Bundle();
            args.putString("play_path", url);
            getBaseUIFragment().showFragment(GestureVideoFragment.class, args);
        }
    }

    public void openWebPage(String url, String title, boolean withParams) {
        Bundle args = new Bundle();
        // The url goes through OnlineServices.appendCommonParams with false before it is stored,
        // and the fragment is created from the host's activity, given its arguments, then shown.
        args.putString(WebFragment.WEBURL, OnlineServices.appendCommonParams(url, false));
        args.putString(WebFragment.TITLE, title);
        WebFragment fragment = BaseUIFragment.newFragment(getBaseUIFragment().getActivity(),
                WebFragment.class);
        fragment.setArguments(args);
        getBaseUIFragment().showFragment(fragment);
    }

    /**
     * 创建班级
     */
    public void openCreateClass(ICreateClassSuccessCallback cb) {
        CreateClasseFragment.showCreateClass(getBaseUIFragment(), cb);
    }

    /**
     * 创建班级-年级科目
     */
    public void openClassProperty(String className, ICreateClassSuccessCallback cb) {
        // Only className is set on the new CreateClassInfo before it and the callback go to the
        // property screen.
        CreateClassInfo info = new CreateClassInfo();
        info.className = className;
        ClassePropertyFragment.showClassPropertyFragment(getBaseUIFragment(), info, cb);
    }

    /**
     * 加入班级
     */
    public void openJoinClass(IJoinClassSuccessCallback cb) {
        JoinClassFragment.showJoinClass(getBaseUIFragment(), cb);
    }

    public void openChooseName(ChooseNameFragment.OnChooseNameCallback cb) {
        ChooseNameFragment fragment = BaseUIFragment.newFragment(getBaseUIFragment()
                .getActivity(), ChooseNameFragment.class);
        // The callback is set on the fragment object before showing, not passed through arguments.
        fragment.setCallback(cb);
        getBaseUIFragment().showFragment(fragment);
    }

    /**
     * 创建通知
     */
    public void openCreateNotice(ClassInfo classInfo,IPushSuccessCallback cb) {
        CreateNoticeFragment fragment = BaseUIFragment.newFragment(getBaseUIFragment().getActivity(), CreateNoticeFragment.class);
        Bundle bundle = new Bundle();
        // The class travels as a Serializable under class_item, while the push callback is set on
        // the fragment directly.
        bundle.putSerializable("class_item",classInfo);
        fragment.setPushSuccessCallback(cb);
        fragment.setArguments(bundle);
        getBaseUIFragment().showFragment(fragment);
    }

    /**
     * 私聊-聊天
     */
    public void openChatWithUser(String toUserId) {
        // Chat type 0 is the one-to-one chat with a user id.
        openChat(0, toUserId);
    }

    public void openChat(int chatType, String toId) {
        // A null or empty id opens nothing. The chat type is stored with putSerializable, so it
        // travels as a boxed Integer, and the target id goes under toUserId for any chat type.
        if(!TextUtils.isEmpty(toId)){
            IMChatFragment fragment = BaseUIFragment.newFragment(getBaseUIFragment().getActivity(), IMChatFragment.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("chat_type", chatType);
            bundle.putString("toUserId", toId);
            fragment.setArguments(bundle);
            getBaseUIFragment().showFragment(fragment);
        }
    }

    public void openSearchPoem(int clockId) {
        SearchPoemListFragment fragment = BaseUIFragment.newFragment(getBaseUIFragment().getActivity(), SearchPoemListFragment.class);
        Bundle bundle = new Bundle();
        bundle.putInt("days", clockId);
        fragment.setArguments(bundle);
        getBaseUIFragment().showFragment(fragment);
    }

    public void openClockInPoemDesc(String poemId, String poemName) {
        Bundle bundle = new Bundle();
        bundle.putString("poem_id", poemId);
        bundle.putString("noticeId", poemName);
        ClockInPoemDescFragment fragment = (ClockInPoemDescFragment) BaseUIFragment
                .newFragment(getBaseUIFragment().getActivity(), ClockInPoemDescFragment.class);
        fragment.setArguments(bundle);
        getBaseUIFragment().showFragment(fragment);
    }

    public void openNoticeDetail(int noticeType,String noticeId){
        Bundle bundle = new Bundle();
        bundle.putString("noticeId",""+noticeId);
        bundle.putInt("noticeType",noticeType);

        // Each branch creates its screen from the host's context, gives it the same bundle and
        // makes it slideable before showing it; for example type 6 opens the clock-in detail just
        // like type 5, and type 4 or any type not listed opens nothing.
        if(noticeType == 1){
            BaseUIFragment fragment = BaseUIFragment.newFragment(getBaseUIFragment().getContext(),DetailOralWorkFragment.class);
            fragment.setArguments(bundle);
            fragment.setSlideable(true);
            getBaseUIFragment().showFragment(fragment);
        }else if(noticeType == 3){
            BaseUIFragment fragment = BaseUIFragment.newFragment(getBaseUIFragment().getContext(),DetailNoticeFragment.class);
            fragment.setArguments(bundle);
            fragment.setSlideable(true);
            getBaseUIFragment().showFragment(fragment);
        }else if(noticeType == 2){
            BaseUIFragment fragment = BaseUIFragment.newFragment(getBaseUIFragment().getContext(),DetailResearchFragment.class);
            fragment.setArguments(bundle);
            fragment.setSlideable(true);
            getBaseUIFragment().showFragment(fragment);
        }else if(noticeType == 5
                || noticeType == 6){
            BaseUIFragment fragment = BaseUIFragment.newFragment(getBaseUIFragment().getContext(),DetailClockinFragment.class);
            fragment.setArguments(bundle);
            fragment.setSlideable(true);
            getBaseUIFragment().showFragment(fragment);
        }
    }

    public void showCreateNoticeEntryDialog(){
        // The bottom dialog is created with 0 and null as its extra arguments, and it is shown
        // over this fragment, its parent, so the dialog can open screens from it.
        CreateNoticeEntryDialog dialog = (CreateNoticeEntryDialog)FrameDialog.newBottomDialog(getBaseUIFragment().getActivity(),
                CreateNoticeEntryDialog.class,0,null);
        dialog.show(getBaseUIFragment());
    }

    /**
     * 预览大图，切换
     */
    public void openPicPreview(ArrayList<String> pathList,int def_position){
        // The list and the start index go under path_list and path_def_position for the preview
        // screen, which is opened by class.
        Bundle args = new Bundle();
        args.putStringArrayList("path_list",pathList);
        args.putInt("path_def_position",def_position);
        getBaseUIFragment().showFragment(PicPreviewListFragment.class,args);
    }

    /**
     * 预览一张大图; the tapped view is not used.
     */
    public void previewImage(View view, String url) {
        // A one-item list opened at index 0 lets a single url reuse the list preview.
        ArrayList<String> pathList = new ArrayList<String>();
        pathList.add(url);
        openPicPreview(pathList, 0);
    }
}
