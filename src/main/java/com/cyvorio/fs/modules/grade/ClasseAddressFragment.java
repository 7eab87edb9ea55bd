/*
 * Shows a class's member list in one of two modes picked by the from argument. In mode 1 (roster),
 * tapping a row opens the member detail screen, and an invite header may be shown. In mode 2
 * (transfer), tapping a subject teacher asks whether to hand the class over. open() packs the
 * class and the mode into the arguments, and onViewCreatedImpl reads them, wires the adapter and
 * asks for the roster. Requests are keyed by the query number passed to loadData: onProcess builds
 * and sends the request for that number, and onGet or onFail handles the outcome.
 * showTransferDialog must set targetMember before query 3 can run.
 */
package com.cyvorio.fs.modules.grade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.ClassAddressInfo;
import com.cyvorio.fs.beans.ClassInfo;
import com.cyvorio.fs.dialog.base.CyvoRioDialog;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.grade.adapter.ClassAddressAdapter;
import com.cyvorio.fs.modules.grade.dialog.ClassInventMemberDialog;
import com.cyvorio.fs.widgets.FrameDialog;
import com.cyvorio.fs.xutils.ActionUtils;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.Post;
import com.cyvorio.fs.xutils.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class ClasseAddressFragment extends BaseUIFragment<UIFragmentHelper> {

    @AttachViewId(R.id.rv_address)
    private RecyclerView recyclerView;

    /**
     * Read from the arguments in onViewCreatedImpl. Its classId builds the roster and transfer
     * requests and is stamped onto every loaded member.
     */
    private ClassInfo classInfo;
    private ClassAddressAdapter adapter;
    /**
     * 1 means roster and 2 means transfer. Any other value gets the transfer title, but the click
     * listener then ignores every tap.
     */
    private int from;
    /**
     * Inflated only when from is 1 and left null otherwise, which is why onGet also tests from
     * before adding it.
     */
    private View headerView;
    private boolean headerAdded = false;
    /**
     * Receives row taps from ClassAddressAdapter; the behaviour of each tap depends on the from
     * mode.
     */
    private ClassAddressAdapter.ClassAddressClickListener clickListener = new ClassAddressAdapter.ClassAddressClickListener() {
        @Override
        public void onChatClicked(ClassAddressInfo.AddressMemberInfo addressMemberInfo) {
            // Opens a chat keyed by the member's easemobUsername, in either mode.
            getUIFragmentHelper().openChatWithUser(addressMemberInfo.easemobUsername);
        }

        @Override
        public void onMemberSelected(ClassAddressInfo.AddressMemberInfo addressMemberInfo) {
            // In roster mode, a row opens the member detail screen only when the member's isGroupHeader
            // flag is false. In transfer mode, roleType 1 (parent) is refused with a toast and roleType
            // 3 (subject teacher) goes to the confirm dialog. Any other role does nothing.
            if(from == 1) {
                if (!addressMemberInfo.isGroupHeader) {
                    ClasseMemberFragment.open(ClasseAddressFragment.this, addressMemberInfo);
                }
            }else if(from == 2){//转让
                if(addressMemberInfo.roleType == 1){
                    ToastUtil.showWithIcon(getActivity(),"该成员没有权限", R.drawable.icon_tanhao);
                }else if(addressMemberInfo.roleType == 3 ){
                    showTransferDialog(addressMemberInfo);
                }
            }
        }
    };
    /**
     * The member chosen for transfer. onProcess reads its userId for queries 2 and 3, so those
     * queries need it to be set first.
     */
    private ClassAddressInfo.AddressMemberInfo targetMember;

    /**
     * The mode is stored as a boxed Integer through putSerializable, and onViewCreatedImpl reads
     * it back with getInt.
     */
    public static void open(BaseUIFragment uiFragment, ClassInfo classInfo, int from) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("class_detail_info", classInfo);
        bundle.putSerializable("from", from);
        ClasseAddressFragment classeAddressFragment = BaseUIFragment.newFragment(uiFragment.getActivity(), ClasseAddressFragment.class);
        classeAddressFragment.setArguments(bundle);
        uiFragment.showFragment(classeAddressFragment);
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_class_address, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // from has to be read first, because both the title and the header setup branch on it.
        from = getArguments().getInt("from");
        if(from == 1) {

            getTitleBar().setTitle("班级花名册");
        }else{

            getTitleBar().setTitle("转让班级");
        }
        classInfo = (ClassInfo) getArguments().getSerializable("class_detail_info");

        if(from == 1) {
            // Inflated with no parent; the adapter becomes its container once onGet adds it.
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_home_address_header, null);
            headerView.findViewById(R.id.ll_invent).setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The invite dialog receives the class and this fragment, and is shown over
                    // this fragment.
                    ClassInventMemberDialog.newInstance(getActivity(), classInfo, ClasseAddressFragment.this,false).show(ClasseAddressFragment.this);
                }
            });
        }

        // The adapter starts empty; every successful roster load replaces its data wholesale.
        adapter = new ClassAddressAdapter(new ArrayList<ClassAddressInfo.AddressMemberInfo>());
        adapter.setClassAddressClickListener(clickListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // Query 0 reaches the else branches of onProcess and onGet, which fetch the contact list
        // and show it.
        loadData(0, 1);
    }

    /**
     * 确认转让班级
     */
    private void showTransferDialog(final ClassAddressInfo.AddressMemberInfo memberInfo) {
        // Stored before the dialog appears, so the confirm button's query 3 can find the chosen
        // member.
        targetMember = memberInfo;
        final CyvoRioDialog transferDialog = (CyvoRioDialog) FrameDialog.createDialog(getActivity(), CyvoRioDialog.class, 25, null);
        transferDialog.setTitle("将班级转让给他？");
        transferDialog.setSubTitleText("转让后您的权限会自动更改为\"任课老师\"");
        // Not cancelable, so the dialog closes only through its two buttons.
        transferDialog.setCancelable(false);
        transferDialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                transferDialog.dismiss();
            }
        });
        transferDialog.setOkButton("确定", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Starts the transfer. On success, onGet notifies listeners, shows a toast and
                // closes this screen; on failure, onFail shows a toast and keeps the roster.
                loadData(3, 2);
                transferDialog.dismiss();
            }
        });
        transferDialog.show((BaseUIFragment) null);
    }

    @Override
    public BaseObject onProcess(int query, int loadType, Object... args) {
        // Query 2 takes the class id from targetMember, whereas query 3 takes it from classInfo.
        // Any other query number loads the roster.
        if (query == 2) {
            Post post = OnlineServices.buildKickMemberPost(targetMember.classId + "", targetMember.userId);
            return new DataAcquirer<BaseObject>().post(post.url, post.params, new BaseObject());
        } else if (query == 3) {
            Post post = OnlineServices.buildTurnOutClassPost(classInfo.classId + "", targetMember.userId);
            return new DataAcquirer<BaseObject>().post(post.url, post.params, new BaseObject());
        } else {
            String url = OnlineServices.getContactListUrl(classInfo.classId + "");
            return new DataAcquirer<ClassAddressInfo>().get(url, new ClassAddressInfo());
        }
    }

    @Override
    public void onGet(int query, int loadType, BaseObject object, Object... args) {
        super.onGet(query, loadType, object, args);
        if (query == 2) {
            // After a successful removal, the roster reloads with query 0, so the removed member
            // leaves the list.
            loadData(0, 2);
        } else if(query == 3){
            // Listeners are notified before finish() closes this screen.
            ActionUtils.notifyClassAddressRefresh(this);
            ToastUtil.showWithIcon(getActivity(),"班级转让成功", R.drawable.icon_duigou);
            finish();
        }else {
            ClassAddressInfo addressInfo = (ClassAddressInfo) object;
            // Each member is stamped with the class id. This is because ClasseMemberFragment and
            // the query-2 request build their posts from memberInfo.classId, and the roster response
            // alone does not fill it here.
            Iterator<ClassAddressInfo.AddressMemberInfo> iterator = addressInfo.members.iterator();
            while(iterator.hasNext()){
                ClassAddressInfo.AddressMemberInfo memberInfo = iterator.next();
                memberInfo.classId = classInfo.classId;
            }
            // Only element 0 is checked, and only when the member list is not empty. The header is
            // added at most once per fragment, because a refresh through onFriendsDataChange
            // reloads with query 0 and reaches this branch again.
            if(from == 1 && !addressInfo.members.isEmpty() && addressInfo.members.get(0).groupRoleType != 1 && headerAdded == false) {
                adapter.addHeaderView(headerView);
                headerAdded = true;
            }
            // Replaces the whole list, so a reload never appends duplicate rows.
            adapter.setData(addressInfo.members);
        }
    }

    @Override
    public void onFail(int query, int loadType, BaseObject object, Object... args) {
        super.onFail(query, loadType, object, args);
        // Query 2 and query 3 (transfer) get a toast; a failed transfer keeps the loaded roster in
        // view. Query 0 (roster) failures show the roster-load error in the empty view.
        if (query == 2) {
            ToastUtil.showShort(getActivity(), "删除失败，请稍后再试");
        }else if (query == 3) {
            showContent();
            ToastUtil.showShort(getActivity(), "班级转让失败，请稍后再试");
        }else{
            getEmptyView().showEmpty("", "拉取班级花名册失败！");
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // A reload happens only for this action value; other friend actions pass through to the
        // superclass alone.
        if("class_params_address_refresh".equals(intent.getStringExtra("friend_action"))){
            loadData(0, 1);
        }
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        // Names the fragment class tied to this one through the framework's friend-tag mechanism.
        return new Class[]{ClasseSettingFragment.class};
    }

}
