/*
 * Shows one class member's details and lets the viewer change what the two roles allow: their own
 * nickname, a subject, a member's role, or a member's place in the class. onViewCreatedImpl reads
 * the member that open() passed in, builds the panel rows and asks for the subject list. Edits run
 * as numbered queries: 1 removes the member, 2 renames, 4 loads the subject list, and any other
 * number (3 is used) changes the subject. onProcess sends each request, and onGet writes the
 * result into memberInfo and rebuilds the panel. Role changes come back from MemberLimitFragment
 * through limitChangeListener, and successful edits notify the address list so it reloads.
 */
package com.cyvorio.fs.modules.grade;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.ClassAddressInfo;
import com.cyvorio.fs.beans.OnlineGradeAndSubjectInfo;
import com.cyvorio.fs.dialog.base.CyvoRioEditDialog;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.profile.ChooseNameFragment;
import com.cyvorio.fs.modules.publish.dialog.SinglePickerDialog;
import com.cyvorio.fs.widgets.FrameDialog;
import com.cyvorio.fs.xutils.ActionUtils;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.Post;
import com.cyvorio.fs.xutils.RoundedBitmapDisplayer;
import com.cyvorio.fs.xutils.ToastUtil;
import com.cyvorio.fs.xutils.Utils;

/**
 * Member detail screen. The panel rows are rebuilt from two roles: currentRole is the viewer's own
 * role (the roster's roleType, stored as groupRoleType) and memberRole is the shown member's roleType.
 * Each role is 1 for parent, 3 for subject teacher, or 99 for head teacher.
 */
public class ClasseMemberFragment extends BaseUIFragment<UIFragmentHelper> {
    /**
     * Every add*Row method appends to this container, so rows appear in the order the
     * buildPanelFor* methods call them.
     */
    @AttachViewId(R.id.ll_panel)
    private ViewGroup panelLayout;

    @AttachViewId(R.id.tv_send)
    private TextView sendView;

    /**
     * The single local copy of the member. onGet and limitChangeListener change it in place, and
     * the rows read from it, so an edit shows only after buildPanel runs again.
     */
    private ClassAddressInfo.AddressMemberInfo memberInfo;

    /**
     * Set once from the member's groupRoleType and never changed afterwards.
     */
    private int currentRole;
    /**
     * Starts as the member's roleType and is updated whenever a role change comes back.
     */
    private int memberRole;
    private String memberAccount;
    private boolean hasName;
    private boolean nameMissing;
    /**
     * Read once when the fragment is created. isSelf() compares the shown member's account against this
     * value to decide whether the screen shows the user's own entry.
     */
    private String currentAccount = Utils.getLoginUser().userId;
    /**
     * Stays null until query 4 succeeds, and showSubjectPicker checks for it.
     */
    private OnlineGradeAndSubjectInfo subjectInfo;
    /**
     * Holds the chosen nickname between the editor and the query 2 request. onGet copies it into
     * memberInfo only on success.
     */
    private String newName = "";
    /**
     * Stays empty unless the ChooseNameFragment path supplies a suffix.
     */
    private String newNameSuffix = "";
    private String pickedSubject = "";

    /**
     * Only the chosen text is kept; the position is ignored. An empty choice sends nothing, and a
     * non-empty one runs query 3, which reaches the final else in onProcess and onGet.
     */
    private SinglePickerDialog.SinglePickerListener subjectPickerListener = new SinglePickerDialog.SinglePickerListener() {
        @Override
        public void onOptionSelected(int pos, String value) {
            pickedSubject = value;
            if(!TextUtils.isEmpty(pickedSubject)){
                loadData(3, 2);
            }
        }
    };

    /**
     * The new role is written to both memberInfo and memberRole before the rebuild, because the
     * buildPanelFor* switches read memberRole. For example, when a head teacher changes a parent
     * from 1 to 3, the rebuilt panel swaps the name, role and remove rows for the name, editable
     * teacher role, subject and remove rows.
     */
    private MemberLimitFragment.OnLimitChange limitChangeListener = new MemberLimitFragment.OnLimitChange() {
        @Override
        public void onLimitChange(int role) {
            memberInfo.roleType = role;
            memberRole = memberInfo.roleType;
            buildPanel();
        }
    };

    /**
     * The member is passed through the arguments as a Serializable and read back in
     * onViewCreatedImpl.
     */
    public static void open(BaseUIFragment uiFragment, ClassAddressInfo.AddressMemberInfo memberInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("address_member_info", memberInfo);
        ClasseMemberFragment classeMemberFragment = BaseUIFragment.newFragment(uiFragment.getActivity(), ClasseMemberFragment.class);
        classeMemberFragment.setArguments(bundle);
        uiFragment.showFragment(classeMemberFragment);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_class_member, null);
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        memberInfo = (ClassAddressInfo.AddressMemberInfo) getArguments().getSerializable("address_member_info");
        // currentRole picks the outer switch in buildPanel() and memberRole picks the inner one. A value
        // other than 1, 3 or 99 in either leaves the panel empty.
        currentRole = memberInfo.groupRoleType;
        memberRole = memberInfo.roleType;
        memberAccount = memberInfo.userId;
        if(TextUtils.isEmpty(memberInfo.family)){
            nameMissing = true;
            hasName = false;
        }else{
            nameMissing = false;
            hasName = true;
        }
        // The title depends on whether the shown member's account matches the logged-in account.
        if (isSelf()) {
            getTitleBar().setTitle("我在本班");
        } else {
            getTitleBar().setTitle("个人信息");
        }
        buildPanel();
        // The send button appears, with its listener bound, only for members whose canChat flag is
        // set.
        if (memberInfo.canChat) {
            sendView.setVisibility(View.VISIBLE);
            sendView.setOnClickListener(sendClickListener);
        } else {
            sendView.setVisibility(View.GONE);
        }

        // Query 4 loads the subject list. Until it arrives, showSubjectPicker() does nothing, so tapping the
        // subject row early is silently ignored.
        loadData(4, 1);
    }

    // 1家长 3任课老师 99班主任
    private void buildPanel() {
        // Clearing the panel first makes buildPanel() safe to call again after each edit. Without it, the
        // rows would be appended a second time.
        panelLayout.removeAllViews();
        switch (currentRole) {
            case 1:
                buildPanelForParentViewer();
                break;
            case 3:
                buildPanelForTeacherViewer();
                break;
            case 99:
                buildPanelForHeadTeacherViewer();
                break;
            default:
                break;
        }
    }

    //家长相应权限
    private void buildPanelForParentViewer() {
        // Only a parent viewing their own entry gets an editable name. Parents see the rows of
        // subject teachers and head teachers read-only, with no role row.
        switch (memberRole) {
            case 1://同家长
                if(isSelf())
                addNameRow(true);
                else
                    addNameRow(false);
                break;
            case 3://家长看任课老师
                addNameRow(false);
                addSubjectRow(false);
                break;
            case 99://班主任
                addNameRow(false);
                addSubjectRow(false);
                break;
            default:
                break;
        }
    }

    /**
     * memberRole 要看的人
     */
    private void buildPanelForTeacherViewer() {
        // A subject teacher sees a parent with a fixed member label and no subject row. A teacher
        // looking at their own entry gets an editable name and a fixed own-role row.
        switch (memberRole) {
            case 1://任课老师看家长
                addNameRow(false);
                addParentRoleRow();
                break;
            case 3://任课老师看任课老师
                if(isSelf())
                    addNameRow(true);
                else
                    addNameRow(false);

                if(isSelf())
                addOwnRoleRow();
                else{
                    addRoleRow(false);
                }
                // This subject row is editable whether or not the shown teacher is the viewer.
                addSubjectRow(true);
                break;
            case 99://任课老师看班主任
                addNameRow(false);
                addRoleRow(false);
                addSubjectRow(false);
                break;
            default:
                break;
        }
    }

    /**
     * memberRole 要看的人
     */
    private void buildPanelForHeadTeacherViewer() {
        // A head teacher gets an editable role for parents and subject teachers, a removal row for
        // both, and an editable subject only on a head teacher entry.
        switch (memberRole) {
            case 1://班主任看家长
                addNameRow(false);
                addRoleRow(true);
                addRemoveRow();
                break;
            case 3://班主任看任课老师
                addNameRow(false);
                addEditableTeacherRoleRow();
                addSubjectRow(false);
                addRemoveRow();
                break;
            case 99://班主任看班主任
                addNameRow(false);
                addRoleRow(false);
                addSubjectRow(true);
                break;
            default:
                break;
        }
    }

    //判断是不是自己
    private boolean isSelf() {
        // TextUtils.equals treats two null accounts as equal, so a member with no userId would
        // count as the viewer when no one is logged in.
        return TextUtils.equals(memberAccount, currentAccount);
    }


    /**
     * 姓名区域
     *
     * @param isEdit 是否是自己
     */
    private void addNameRow(boolean isEdit) {
        View nameRow;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The editable variant opens showNameEditor on a tap. Both variants load the avatar and
        // the userName.
        if (isEdit) {
            nameRow = LayoutInflater.from(getActivity()).inflate(R.layout.include_class_title_edit, null);
            nameRow.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    showNameEditor();
                }
            });
        } else {
            nameRow = LayoutInflater.from(getActivity()).inflate(R.layout.include_class_title_no_edit, null);
        }
        ImageView photoView = (ImageView) nameRow.findViewById(R.id.iv_photo);
        // The avatar is drawn rounded with a 26-unit radius, which UIUtils.dip2px converts for the
        // screen. default_img is the placeholder.
        ImageFetcher.getInstance().loadImage(memberInfo.userPhoto, new RoundedBitmapDisplayer(photoView, UIUtils.dip2px(26.0F)), R.drawable.default_img);

        TextView nameView = (TextView) nameRow.findViewById(R.id.tv_teacher_name);
        // Shows userName alone, not userFullName.
        nameView.setText(memberInfo.userName);
        panelLayout.addView(nameRow, layoutParams);
    }

    /**
     * 权限区域，是否可编辑
     */
    private void addRoleRow(boolean isEdit) {
        View limitView;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The two branches differ only in layout and in the tap that launches MemberLimitFragment.
        // Both label the row from memberRole, and a role outside 1, 3 or 99 leaves the layout's
        // own text.
        if (isEdit) {
            limitView = LayoutInflater.from(getActivity()).inflate(R.layout.include_class_limit_edit, null);
            limitView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    MemberLimitFragment.launch(ClasseMemberFragment.this, memberInfo, limitChangeListener);
                }
            });
            TextView permissionText = (TextView) limitView.findViewById(R.id.tv_permission);
            switch (memberRole) {
                case 1:
                    permissionText.setText("普通成员");
                    break;
                case 3:
                    permissionText.setText("任课教师");
                    break;
                case 99:
                    permissionText.setText("最高管理者");
                    break;
            }
            panelLayout.addView(limitView, layoutParams);
        } else {
            limitView = LayoutInflater.from(getActivity()).inflate(R.layout.include_class_limit_no_edit, null);
            TextView permissionText = (TextView) limitView.findViewById(R.id.tv_permission);
            switch (memberRole) {
                case 1:
                    permissionText.setText("普通成员");
                    break;
                case 3:
                    permissionText.setText("任课教师");
                    break;
                case 99:
                    permissionText.setText("最高管理者");
                    break;
            }
            panelLayout.addView(limitView, layoutParams);
        }
    }

    /**
     * 教师权限，可编辑
     */
    private void addEditableTeacherRoleRow() {
        View limitView;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Unlike addRoleRow, this sets no label from memberRole and shows only the layout's own
        // content.
        limitView = LayoutInflater.from(getActivity()).inflate(R.layout.include_class_teacher_limit_edit, null);
        limitView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                MemberLimitFragment.launch(ClasseMemberFragment.this, memberInfo, limitChangeListener);
            }
        });
        panelLayout.addView(limitView, layoutParams);
    }

    /**
     * 自己的权限，不可编辑
     */
    private void addOwnRoleRow() {
        View limitView;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Takes its content wholly from the layout and has no click handler.
        limitView = LayoutInflater.from(getActivity()).inflate(R.layout.include_class_mine_limit_no_edit, null);
        panelLayout.addView(limitView, layoutParams);
    }

    /**
     * 不可编辑的权限，只显示普通成员
     */
    private void addParentRoleRow() {
        View limitView;
        // A fixed layout with no tap handler, used when a subject teacher views a parent.
        limitView = LayoutInflater.from(getActivity()).inflate(R.layout.include_class_normal_limit, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        panelLayout.addView(limitView, layoutParams);
    }

    /**
     * 任课科目，是否可编辑
     */
    private void addSubjectRow(boolean isEdit) {
        View subjectView;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only the editable variant opens the subject picker. Both variants show
        // memberInfo.subjectName.
        if (isEdit) {
            subjectView = LayoutInflater.from(getActivity()).inflate(R.layout.include_class_subject_edit, null);
            subjectView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    showSubjectPicker();
                }
            });

        } else {
            subjectView = LayoutInflater.from(getActivity()).inflate(R.layout.include_class_subject_no_edit, null);
        }
        TextView subjectContent = (TextView) subjectView.findViewById(R.id.tv_subject);
        subjectContent.setText(memberInfo.subjectName);
        panelLayout.addView(subjectView, layoutParams);
    }

    /**
     * Added only in the head teacher's view of a parent or a subject teacher; a tap opens the
     * removal dialog.
     */
    private void addRemoveRow() {
        View outClass = LayoutInflater.from(getActivity()).inflate(R.layout.include_class_out_class, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        outClass.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                showRemoveDialog();
            }
        });
        panelLayout.addView(outClass, layoutParams);
    }

    public void showRemoveDialog() {
        final CyvoRioEditDialog deleteDialog = (CyvoRioEditDialog) FrameDialog.createDialog(getActivity(), CyvoRioEditDialog.class, 25, null);
        // The title joins userName and family with no separator; for example "Wang" and "Mom" give
        // "WangMom".
        deleteDialog.setTitle("确定将" + memberInfo.userName + memberInfo.family + "移除班级?");
        deleteDialog.setHint("请输入移除班级的原因(可不填)");
        // The optional reason is capped at 200 characters. Query 1 posts the removal using the
        // member's classId and userId.
        deleteDialog.setMaxLength(200);
        deleteDialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                deleteDialog.dismiss();
            }
        });
        deleteDialog.setOkButton("确定", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Starts query 1 before the dialog closes. On success, onGet shows a toast,
                // notifies the address list and closes this screen.
                loadData(1, 2);
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show(this);
    }

    public void showNameEditor() {
        // The branch depends on the logged-in user's userType (Utils.getLoginUser()). When it is 2, the
        // new nickname is taken from the tag on the confirm button and the suffix keeps its
        // previous value (empty at first). Otherwise ChooseNameFragment supplies both the name and
        // the suffix.
        if (Utils.getLoginUser().userType == 2) {
            final CyvoRioEditDialog dialog = (CyvoRioEditDialog) FrameDialog.createDialog(getActivity(), CyvoRioEditDialog.class, 25, null);
            dialog.setTitle("确定将" + memberInfo.userName + memberInfo.family + "的昵称修改吗");
            dialog.setHint("请输入需要修改的昵称");
            dialog.setMaxLength(200);
            dialog.setCancelButton("取消", new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    dialog.dismiss();
                }
            });
            dialog.setOkButton("确定", new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    newName = (String) view.getTag();
                    loadData(2, 2);
                    dialog.dismiss();
                }
            });
            dialog.show(this);
        } else {
            getUIFragmentHelper().openChooseName(new ChooseNameFragment.OnChooseNameCallback() {
                @Override
                public void onNameChosen(String name, String nameSuffix) {
                    newName = name;
                    newNameSuffix = nameSuffix;
                    loadData(2, 2);
                }
            });
        }
    }

    public void showSubjectPicker() {
        // Does nothing until both the member and the query 4 subject list are present.
        if (memberInfo != null && subjectInfo != null) {
            SinglePickerDialog dialog = SinglePickerDialog.newInstance(getActivity());
            // The subject list is copied into an array sized to the list, because setOptions takes
            // a String array.
            String[] subjects = new String[subjectInfo.subjects.size()];
            subjectInfo.subjects.toArray(subjects);
            dialog.setOptions("选择学科", subjects);
            dialog.setListener(subjectPickerListener);
            dialog.setDismissListener(new FrameDialog.OnDialogDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
            dialog.show(this);
        }
    }

    @Override
    public BaseObject onProcess(int query, int loadType, Object... args) {
        // Queries 1, 2 and the final else post changes keyed by memberInfo.classId. Query 4 is a
        // plain GET of class attributes.
        if (query == 1) {
            Post post = OnlineServices.buildKickMemberPost(memberInfo.classId + "", memberInfo.userId);
            return new DataAcquirer<BaseObject>().post(post.url, post.params, new BaseObject());
        } else if (query == 2) {
            // The request carries the class id, the name and the suffix, but no member userId.
            Post post = OnlineServices.buildChangeMyNamePost(memberInfo.classId + "", newName, newNameSuffix);
            return new DataAcquirer<BaseObject>().post(post.url, post.params, new BaseObject());
        } else if (query == 4) {
            String url = OnlineServices.getClassAttributeUrl();
            return new DataAcquirer<OnlineGradeAndSubjectInfo>().get(url, new OnlineGradeAndSubjectInfo());
        } else {
            Post post = OnlineServices.buildChangeSubjectPost(memberInfo.classId + "", pickedSubject);
            return new DataAcquirer<BaseObject>().post(post.url, post.params, new BaseObject());
        }
    }

    @Override
    public void onGet(int query, int loadType, BaseObject object, Object... args) {
        super.onGet(query, loadType, object, args);
        // After a removal this screen closes, and the address list is told to reload.
        if (query == 1) {
            ToastUtil.showShort(getContext(), "已移除");
            ActionUtils.notifyClassAddressRefresh(this);
            finish();
        } else if (query == 2) {
            ToastUtil.showShort(getContext(), "修改昵称成功");
            // The local copy is updated only after the server accepts the change. userFullName holds
            // the name joined with the suffix, for example "Wang" + "Mom" gives "WangMom".
            memberInfo.userName = newName;
            memberInfo.userFullName = newName + newNameSuffix;
            buildPanel();
            ActionUtils.notifyClassAddressRefresh(this);
        } else if (query == 4) {
            // Only stores the subject list; the panel is not rebuilt, because no row shows the
            // list.
            subjectInfo = (OnlineGradeAndSubjectInfo) object;
        } else {
            // The chosen subject is written locally only after the server accepts it. The rebuild
            // then shows it in the subject row.
            memberInfo.subjectName = pickedSubject;
            buildPanel();
            ActionUtils.notifyClassAddressRefresh(this);
        }
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        // Names the fragment classes tied to this one through the framework's friend-tag
        // mechanism.
        return new Class[]{ClasseAddressFragment.class, ClasseSettingFragment.class};
    }

    /**
     * Bound only to tv_send, and only when the member's canChat flag is set. It opens a chat with the
     * member's easemobUsername in the same way as the address list.
     */
    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // Switches on the view id, and only tv_send acts, so this listener ignores any other
            // view it might be bound to.
            switch (v.getId()) {
                case R.id.tv_send:
                    getUIFragmentHelper().openChatWithUser(memberInfo.easemobUsername);
                    break;
            }
        }
    };
}
