/*
 * Shows a class's settings page and sends each change to the server through the base fragment's
 * action pipeline. Each loadData code runs its request in onProcess, and its result comes back in
 * onGet, which reacts per code. The page first loads the class detail (1001), then rebuilds the
 * whole panel from it: an editable panel when roleType is 99, otherwise a mostly read-only one.
 * Successful edits notify friend pages and reload 1001, so the panel always redraws from the
 * server's data rather than from local changes. The badge goes through an image pick and an upload
 * service before its URL is saved. The grade row fetches its options (1005) before the two-column
 * picker can send its choice (1006).
 */
package com.cyvorio.fs.modules.grade;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadService;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.CityModel;
import com.cyvorio.fs.beans.ClassInfo;
import com.cyvorio.fs.beans.OnlineGradeAndSubjectInfo;
import com.cyvorio.fs.beans.PinyinIndexModel;
import com.cyvorio.fs.dialog.base.CyvoRioDialog;
import com.cyvorio.fs.dialog.base.CyvoRioEditDialog;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.grade.dialog.DoublePickerDialog;
import com.cyvorio.fs.modules.main.MainClassesFragment;
import com.cyvorio.fs.modules.main.MainMessageListFragment;
import com.cyvorio.fs.modules.profile.ChooseNameFragment;
import com.cyvorio.fs.modules.profile.ChooseSchoolFragment;
import com.cyvorio.fs.widgets.CommonDialog;
import com.cyvorio.fs.widgets.FrameDialog;
import com.cyvorio.fs.widgets.ImagePicker.ImagePicker;
import com.cyvorio.fs.widgets.ImagePicker.bean.ImageItem;
import com.cyvorio.fs.xutils.ActionUtils;
import com.cyvorio.fs.xutils.DialogUtils;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.Post;
import com.cyvorio.fs.xutils.RoundedBitmapDisplayer;
import com.cyvorio.fs.xutils.ToastUtil;
import com.cyvorio.fs.xutils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 班级设置
 */
public class ClasseSettingFragment extends BaseUIFragment<UIFragmentHelper> {
    /**
     * Read from the arguments in onViewCreatedImpl and passed to every request builder in
     * onProcess; the transfer dialog also parses it as an int.
     */
    private String classId;
    /**
     * Only read by the transfer dialog, which parses it into classInfo.classCode.
     */
    private String classCode;
    /**
     * Latest result of action 1001, replaced on every reload; it is null until the first result
     * arrives, which is also when the panel is first built, so the row listeners can rely on it.
     */
    private ClassInfo classInfo;

    /**
     * Injected by the framework from the named system service; used only to upload the picked
     * badge image.
     */
    @SystemService("com.cyvorio.service.upload_qiniu")
    private UploadService uploadService;
    /**
     * Container that every add* method appends a row to; the build methods clear it first, so a
     * reload replaces rows instead of stacking them.
     */
    @AttachViewId(R.id.ll_panel)
    private LinearLayout settingPanel;
    /**
     * Set from the 1005 result just before showGradePicker reads it; it is fetched again on each
     * tap of the grade row.
     */
    private OnlineGradeAndSubjectInfo gradeSubjectInfo;

    /**
     * Kept in a field so the list item listener created together with it can dismiss it.
     */
    private CommonDialog popupDialog;
    /**
     * Shared by the camera and album paths in showImagePicker; it hands the picked file to the
     * upload service with uploadListener, so the badge update continues in onUploadComplete.
     */
    private ImagePicker.OnImagePickCompleteListener imagePickListener = new ImagePicker.OnImagePickCompleteListener() {
        @Override
        public void onImagePickComplete(List<ImageItem> list) {
            // Only the first item is used; the album path limits picking to one image beforehand.
            if (list != null) {
                imagePath = list.get(0).path;
                UploadTask uploadTask = new UploadTask(UploadTask.TYPE_IMAGE, imagePath);
                uploadService.upload(uploadTask, uploadListener);
            }
        }

        @Override
        public void onImageRemoved(ImageItem imageItem) {
        }
    };

    /**
     * Local path of the most recent pick, written just before its upload starts.
     */
    private String imagePath;
    /**
     * Only completion leads to a request: the returned string is saved as the badge through action
     * 1002. Start and error are only logged, and retry and progress do nothing, so a failed upload
     * leaves the badge unchanged and shows the user no message.
     */
    private UploadListener uploadListener = new UploadListener() {
        @Override
        public void onUploadStarted(UploadTask uploadTask) {
            LogUtil.d("wutong", "开始上传给七牛图片");
        }

        @Override
        public void onUploadComplete(UploadTask uploadTask, String s) {
            LogUtil.d("wutong", "上传七牛图片成功...url = " + s);
            // The string logged as the URL becomes args[0] of action 1002, which onProcess sends
            // as update type 1.
            loadData(1002, 2, s);
        }

        @Override
        public void onUploadRetry(UploadTask uploadTask, int i, String s, String s1) {
        }

        @Override
        public void onUploadProgress(UploadTask uploadTask, double v) {

        }

        @Override
        public void onUploadError(UploadTask uploadTask, int i, String s, String s1) {
            LogUtil.d("wutong", "上传七牛图片失败..");
        }
    };

    /**
     * Joins the first and second picked values with a pipe: picking "三年级" and "2班" sends "三年级|2班"
     * as action 1006, which onProcess posts as update type 4. Both indexes are ignored.
     */
    private DoublePickerDialog.DoublePickerListener gradePickerListener = new DoublePickerDialog.DoublePickerListener() {

        @Override
        public void onPickerDone(int oldIndex, String oldValue, int newIndex, String newValue) {
            loadData(1006, 2, oldValue + "|" + newValue);
        }
    };

    /**
     * 打开班级设置页
     */
    public static void start(BaseUIFragment baseUIFragment, String classId, String classCode) {
        // The keys written here must match the ones read back in onViewCreatedImpl.
        Bundle args = new Bundle();
        args.putString("classId", classId);
        args.putString("classCode", classCode);
        // newFragment is given the caller's activity, and the new page is shown through the
        // calling fragment.
        ClasseSettingFragment fragment = newFragment(baseUIFragment.getActivity(), ClasseSettingFragment.class);
        fragment.setArguments(args);
        baseUIFragment.showFragment(fragment);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_class_setting, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Arguments are present when the page is opened through start; both ids stay strings until
        // the transfer dialog parses them.
        classId = getArguments().getString("classId");
        classCode = getArguments().getString("classCode");

        getTitleBar().setTitle("班级信息");
        // The first load uses load type 1; every later reload of 1001 in this class uses 2.
        loadData(1001, 1);
    }


    @Override
    public void onPreAction(int action, int loadType) {
        super.onPreAction(action, loadType);
        // Runs before every 1001 request, the reloads included, so the content view is shown while
        // the detail loads.
        if (action == 1001) {
            showContent();
        }
    }

    /**
     * Runs each action code started by loadData. The extra loadData arguments arrive as args in
     * the same order. Actions 1002, 1003, 1004 and 1006 all use the same update request and differ
     * only in type 1 to 4: badge, name, school, grade and class.
     */
    @Override
    public BaseObject onProcess(int action, int loadType, Object... args) {
        // Every listed case assigns it, and unknown codes are handed to the base class.
        BaseObject baseObject = null;
        switch (action) {
            case 1001:
                // GET of the class detail, parsed into a fresh ClassInfo.
                String url = OnlineServices.getClassDetailUrl(classId);
                baseObject = new DataAcquirer<ClassInfo>().get(url, new ClassInfo());
                break;
            case 1002:
                Post post = OnlineServices.buildUpdateClassInfoPost(classId, 1, (String)args[0]);
                baseObject = new DataAcquirer<BaseObject>().post(post.url, post.params, new BaseObject());
                break;
            case 1003:
                post = OnlineServices.buildUpdateClassInfoPost(classId, 2, (String)args[0]);
                baseObject = new DataAcquirer<BaseObject>().post(post.url, post.params, new BaseObject());
                break;
            case 1004:
                post = OnlineServices.buildUpdateClassInfoPost(classId, 3, (String)args[0]);
                baseObject = new DataAcquirer<BaseObject>().post(post.url, post.params, new BaseObject());
                break;
            case 1005:
                // Fetches the grade and class options; unlike the other requests it takes no
                // classId.
                url = OnlineServices.getClassAttributeUrl();
                baseObject =  new DataAcquirer<OnlineGradeAndSubjectInfo>().get(url, new OnlineGradeAndSubjectInfo());
                break;
            case 1006:
                post = OnlineServices.buildUpdateClassInfoPost(classId, 4, (String)args[0]);
                baseObject = new DataAcquirer<BaseObject>().post(post.url, post.params, new BaseObject());
                break;
            case 1007:
                // args[0] is the int flag from the switch row: 0 when it is turned on, 1 when it
                // is turned off.
                post = OnlineServices.buildHideMobilePost(classId, (int)args[0]);
                baseObject = new DataAcquirer<BaseObject>().post(post.url, post.params, new BaseObject());
                break;
            case 1008:
                post = OnlineServices.buildQuitClassPost(classId);
                baseObject = new DataAcquirer<BaseObject>().post(post.url, post.params, new BaseObject());
                break;
            case 1009:
                post = OnlineServices.buildCloseClassPost(classId);
                baseObject = new DataAcquirer<BaseObject>().post(post.url, post.params, new BaseObject());
                break;
            case 10010:
                // args[0] is the nickname and args[1] its pinyin. The pinyin is empty when
                // the name was typed by hand.
                post = OnlineServices.buildChangeMyNameNullSafePost(classId, (String)args[0], (String)args[1]);
                baseObject = new DataAcquirer<BaseObject>().post(post.url, post.params, new BaseObject());
                break;
            default:
                baseObject = super.onProcess(action, loadType, args);
                break;
        }
        return baseObject;
    }

    @Override
    public void onGet(int action, int loadType, BaseObject resultObject, Object... args) {
        super.onGet(action, loadType, resultObject, args);
        switch (action) {
            case 1001:
                // The cast matches the ClassInfo target given for 1001 in onProcess.
                classInfo = (ClassInfo)resultObject;
                // roleType 99 gets the editable panel; every other value gets the read-only one.
                if (classInfo.roleType == 99) {
                    buildEditableSettings();
                } else {
                    buildReadOnlySettings();
                }
                break;
            case 1002:
            case 1003:
            case 1004:
            case 1006:
            case 1007:
            case 10010:
                // After any successful change, friend pages are notified and the info is reloaded
                // with load type 2. The panel is then rebuilt from the fresh data.
                ActionUtils.notifyClassInfoChange(this);
                loadData(1001, 2);
                break;
            case 1005:
                // The picker is opened only after the options arrive, never straight from the row
                // tap.
                gradeSubjectInfo = (OnlineGradeAndSubjectInfo)resultObject;
                showGradePicker();
                break;
            case 1008:
                // Quitting notifies friend pages before closing this page, while disbanding below
                // closes first and then notifies.
                ActionUtils.notifyQuitClass(this);
                finish();
                ToastUtil.showShort(getActivity(), "退出成功");
                break;
            case 1009:
                finish();
                ActionUtils.notifyDestroyClass(this);
                ToastUtil.showShort(getActivity(), "解散成功");
                break;
            default:
                break;

        }
    }


    /**
     * 老板的视图
     */
    private void buildEditableSettings() {
        // Rows are added top to bottom, so the order of the calls below is the on-screen order.
        settingPanel.removeAllViews();

        // 班徽
        addImageItem("班徽", classInfo.signUrl, new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                showImagePicker();
            }
        });

        addDividerLine();

        // 班级名称
        addTextItem("班级名称", classInfo.className, new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                showClassNameEditor();
            }
        });

        addSpacer();

        // 学校
        addTextItem("所属学校", classInfo.schoolName, new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                showSchoolPicker();
            }
        });

        addDividerLine();

        // 年级班级
        addTextItem("真实班级", classInfo.grade + classInfo.gradeClass, new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // The tap only starts the options request; onGet opens the picker for 1005.
                loadData(1005, 2);
            }
        });

        addSpacer();

        // 允许通过手机号找到我
        addSwitchItem("允许通过手机号找到我", !classInfo.hideMobile, new OnSwitchListener() {
            @Override
            public void onSwitchChanged(boolean isOn) {
                if (isOn) {
                    // Turning the switch on sends 0 and turning it off sends 1, which onProcess
                    // passes to the hide-mobile request.
                    loadData(1007, 2, 0);
                } else {
                    loadData(1007, 2, 1);
                }
            }
        });

        addSpacer();

        // 退出此班级
        addButtonItem("退出此班级", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // A role of 99 must hand the class to someone else before leaving, so it gets the
                // transfer prompt; any other role confirms quitting.
                if (classInfo.roleType == 99) {
                    showTransferDialog();
                } else {
                    showQuitDialog();
                }
            }
        });

        addDividerLine();

        // 解散班级
        addButtonItem("解散班级", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                showDisbandDialog();
            }
        });
    }

    /**
     * 普通成员视图
     */
    private void buildReadOnlySettings() {
        // Rows given a null listener get no click handler and no arrow, so only the nickname row
        // and the quit button react to taps here.
        settingPanel.removeAllViews();

        // 班徽
        addImageItem("班徽", classInfo.signUrl, null);

        // 班级名称
        addTextItem("班级名称", classInfo.className, null);

        addSpacer();

        // 学校
        addTextItem("所属学校", classInfo.schoolName, null);

        // 年级班级
        addTextItem("真实班级", classInfo.grade + classInfo.gradeClass, null);

        addSpacer();

        // 我的称呼
        addTextItem("我的班级称呼", classInfo.userName + classInfo.family, new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                showNicknameEditor();
            }
        });

        addSpacer();

        // 退出此班级
        addButtonItem("退出此班级", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Same role check as in the editable panel: 99 is sent to the transfer prompt,
                // others to the quit confirmation.
                if (classInfo.roleType == 99) {
                    showTransferDialog();
                } else {
                    showQuitDialog();
                }
            }
        });
    }

    /**
     * 我的班级称呼编辑器
     */
    private void showNicknameEditor() {
        // Users with userType 2 type a name freely; all others pick one from the name chooser,
        // which also returns its pinyin.
        if (Utils.getLoginUser().userType == 2) {
            // Built through the FrameDialog factory and cast to the edit dialog class it was asked
            // for.
            final CyvoRioEditDialog dialog = (CyvoRioEditDialog) FrameDialog.createDialog(getActivity(), CyvoRioEditDialog.class, 25, null);
            dialog.setTitle("确定将" + classInfo.userName + classInfo.family + "的昵称修改吗");
            dialog.setHint("请输入需要修改的昵称");
            // Caps the typed nickname at 10 characters in the dialog itself.
            dialog.setMaxLength(10);
            dialog.setCancelButton("取消", new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    dialog.dismiss();
                }
            });
            dialog.setOkButton("确定", new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The typed text is read from the clicked button's tag, not from a text field.
                    String input = (String) v.getTag();
                    loadData(10010, 2, input, "");
                    dialog.dismiss();
                }
            });
            dialog.show(this);
        } else {
            getUIFragmentHelper().openChooseName(new ChooseNameFragment.OnChooseNameCallback() {
                @Override
                public void onNameChosen(String name, String pinyin) {
                    // The chosen name and its pinyin go to the same action 10010 as the typed
                    // name.
                    loadData(10010, 2, name, pinyin);
                }
            });
        }
    }

    /**
     * 添加1dp分割线
     */
    public void addDividerLine() {
        View oneDpSetting = View.inflate(getActivity(), R.layout.setting_item_line_1dp, null);
        // The 1dp height is converted to pixels so the line keeps its size across screen
        // densities.
        settingPanel.addView(oneDpSetting, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.dip2px(1.0F)));
    }

    /**
     * 添加10dp间隔
     */
    public void addSpacer() {
        View tenDpSetting = View.inflate(getActivity(), R.layout.setting_item_line_10dp, null);
        // Same as the divider, but 10dp tall, used to separate groups of rows.
        settingPanel.addView(tenDpSetting, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.dip2px(10.0F)));
    }

    /**
     * 文字
     */
    public void addTextItem(String leftStr, String rightStr, View.OnClickListener listener) {
        // Rows with a right-hand value and an optional click handler, 70dp tall.
        View view = View.inflate(getActivity(), R.layout.setting_item_custom_text, null);
        TextView tvLeft = view.findViewById(R.id.tv_left);
        TextView tvRight = view.findViewById(R.id.tv_right);
        ImageView arrowIcon = view.findViewById(R.id.iv_arrow);
        tvLeft.setText(leftStr);
        tvRight.setText(rightStr);
        if (TextUtils.isEmpty(rightStr)) {
            arrowIcon.setVisibility(View.INVISIBLE);
        } else {
            arrowIcon.setVisibility(View.VISIBLE);
        }
        // This check runs last, so it alone decides the arrow: a clickable row shows it even with
        // empty right text, and a row without a listener hides it.
        if (listener != null) {
            view.setOnClickListener(listener);
            arrowIcon.setVisibility(View.VISIBLE);
        } else {
            arrowIcon.setVisibility(View.INVISIBLE);
        }
        settingPanel.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.dip2px(70.0F)));
    }

    /**
     * Reuses the text row layout without setting the right text and always hides the arrow, so the
     * row reads as a plain action label.
     */
    public void addButtonItem(String leftStr, View.OnClickListener listener) {
        View view = View.inflate(getActivity(), R.layout.setting_item_custom_text, null);
        TextView tvLeft = view.findViewById(R.id.tv_left);
        ImageView arrowIcon = view.findViewById(R.id.iv_arrow);
        tvLeft.setText(leftStr);
        arrowIcon.setVisibility(View.INVISIBLE);
        if (listener != null) {
            view.setOnClickListener(listener);
        }
        settingPanel.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.dip2px(70.0F)));
    }

    /**
     * 加载图片
     */
    public void addImageItem(String leftStr, String url, View.OnClickListener listener) {
        // Image row, 120dp tall, with the same arrow rule as the text rows.
        View view = View.inflate(getActivity(), R.layout.setting_item_custom_image, null);
        TextView tvLeft = view.findViewById(R.id.tv_left);
        ImageView ivRight = view.findViewById(R.id.iv_image);
        // The image is drawn with 5dp rounded corners, and R.drawable.icon_class_default is passed
        // as the default image.
        ImageFetcher.getInstance().loadImage(url, new RoundedBitmapDisplayer(ivRight, UIUtils.dip2px(5.0F), UIUtils.dip2px(5.0F), 0, 1.0F), R.drawable.icon_class_default);

        ImageView arrowIcon = view.findViewById(R.id.iv_arrow);
        tvLeft.setText(leftStr);
        if (listener != null) {
            view.setOnClickListener(listener);
            arrowIcon.setVisibility(View.VISIBLE);
        } else {
            arrowIcon.setVisibility(View.INVISIBLE);
        }
        settingPanel.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.dip2px(120.0F)));
    }

    /**
     * 添加开关
     */
    public void addSwitchItem(String leftStr, boolean isOn, OnSwitchListener switchListener) {
        // The on/off state lives in the ImageView's selected flag, and the layout's drawable
        // states render it.
        View view = View.inflate(getActivity(), R.layout.setting_item_custom_switcher, null);
        TextView tvLeft = view.findViewById(R.id.tv_left);
        tvLeft.setText(leftStr);
        ImageView ivSwitch = view.findViewById(R.id.iv_switcher);
        if (isOn) {
            ivSwitch.setSelected(true);
        } else {
            ivSwitch.setSelected(false);
        }

        // The listener is told the new state before the view flips. The panel is later rebuilt
        // from server data once action 1007 succeeds and reloads.
        ivSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (v.isSelected()) {
                    switchListener.onSwitchChanged(false);
                    v.setSelected(false);
                } else {
                    switchListener.onSwitchChanged(true);
                    v.setSelected(true);
                }
            }
        });
        settingPanel.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.dip2px(70.0F)));
    }


    private void showImagePicker() {
        // Item order matters: the click handler treats index 0 as camera and index 1 as album.
        List<DialogUtils.DialogListItem> listItems = new ArrayList<>();
        listItems.add(new DialogUtils.DialogListItem("拍照", ""));
        listItems.add(new DialogUtils.DialogListItem("相册", ""));
        popupDialog = DialogUtils.showListDialog(getContext(), "添加图片", listItems, new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int which, long l) {
                VdsAgent.onItemClick(this, adapterView, view, which, l);
                // The list dialog is closed before the camera or album opens.
                popupDialog.dismiss();
                if (which == 0) {
                    // 拍照
                    try {
                        // The listener is registered on the shared picker before takePicture; an
                        // IOException is only printed, so nothing is uploaded.
                        ImagePicker.getInstance().setOnImagePickCompleteListener(imagePickListener);
                        ImagePicker.getInstance().takePicture(ClasseSettingFragment.this, 1431);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (which == 1) {
                    // 相册
                    ImagePicker.getInstance().setSelectLimit(1);
                    ImagePicker.getInstance().pickImages(ClasseSettingFragment.this, 2, false, imagePickListener);
                }
            }
        });

        // The dialog is only shown if it is not already on screen.
        if (popupDialog != null && !popupDialog.isShown()) {
            popupDialog.show(this);
        }
    }

    //选择学校
    private void showSchoolPicker() {
        // Only a pinyin-list selection changes anything: its name is sent as action 1004, which
        // posts update type 3. City selection is ignored.
        ChooseSchoolFragment schoolFragment = newFragment(getActivity(), ChooseSchoolFragment.class);
        schoolFragment.setSchoolCallback(new DialogUtils.ChooseSchoolCallback() {
            @Override
            public void onCitySelected(CityModel cityModel) {
            }

            @Override
            public void onPinyinSelected(PinyinIndexModel pinyin) {
                //修改所属学校
                loadData(1004, 2, pinyin.getName());
            }
        });
        showFragment(schoolFragment);
    }


    /**
     * 班级名称的修改
     */
    public void showClassNameEditor() {
        // The dialog allows up to 100 characters, but the OK handler rejects more than 10, so an
        // 11-character name shows a toast and leaves the dialog open.
        final CyvoRioEditDialog dialog = (CyvoRioEditDialog) FrameDialog.createDialog(getActivity(), CyvoRioEditDialog.class, 25, null);
        dialog.setTitle("输入班级名称");
        dialog.setHint("");
        dialog.setMaxLength(100);
        dialog.setInputType(InputType.TYPE_CLASS_TEXT);
        dialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.dismiss();
            }
        });
        dialog.setOkButton("设置", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                String input = (String) v.getTag();
                // An empty name only shows a toast; dismiss is reached only when the name passes
                // both checks and action 1003 has been started.
                if (TextUtils.isEmpty(input)) {
                    ToastUtil.showShort(getActivity(), "请输入班级名称");
                } else {
                    if (input.length() > 10) {
                        ToastUtil.showShort(getActivity(), "最多输入10个字符");
                    } else {
                        loadData(1003, 2, input);
                        dialog.dismiss();
                    }
                }
            }
        });
        dialog.show(this);
    }

    /**
     * 显示年级选择
     */
    private void showGradePicker() {
        // The first column holds the grade names. The second starts with the classes of the first
        // grade, so an empty grade list shows no picker.
        if (gradeSubjectInfo.gradeModel.grades.isEmpty()) {
            return;
        }
        // Grade names keep the server's order, so index i in the first column matches
        // grades.get(i).
        String[] gradeNames = new String[gradeSubjectInfo.gradeModel.grades.size()];
        for (int i = 0; i < gradeSubjectInfo.gradeModel.grades.size(); i++) {
            gradeNames[i] = gradeSubjectInfo.gradeModel.grades.get(i).grade;
        }
        DoublePickerDialog dialog = DoublePickerDialog.newInstance(getActivity());
        // The second column is filled with the classes of grade 0.
        dialog.setData("选择年级", gradeNames, gradeSubjectInfo.gradeModel.grades.get(0).classList);
        dialog.setListener(gradePickerListener);
        // The dismiss listener is set but does nothing.
        dialog.setDismissListener(new FrameDialog.OnDialogDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        dialog.show(this);
    }


    /**
     * 退出班级
     */
    public void showQuitDialog() {
        // setCancelable(false) keeps the dialog open until a button is pressed.
        final CyvoRioDialog dialog = (CyvoRioDialog) FrameDialog.createDialog(getActivity(), CyvoRioDialog.class, 25, null);
        dialog.setTitle("确定要退出此班吗?");
        dialog.setSubTitleText("退出后您将无法再与本班成员联系");
        dialog.setCancelable(false);
        dialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.dismiss();
            }
        });
        dialog.setOkButton("确定", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The quit request is started before the dialog closes; onGet for 1008 then
                // notifies friend pages and closes this page.
                loadData(1008, 2);
                dialog.dismiss();
            }
        });
        dialog.show(this);
    }


    /**
     * 转让班级提醒
     */
    private void showTransferDialog() {
        // Owners can't quit directly; the OK button leads to the address page to pick who takes
        // over the class.
        final CyvoRioDialog dialog = (CyvoRioDialog) FrameDialog.createDialog(getActivity(), CyvoRioDialog.class, 25, null);
        dialog.setTitle("您需要将班级转让给其他任课教师才能退出班级");
        dialog.setCancelable(false);
        dialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.dismiss();
            }
        });
        dialog.setOkButton("转让班级", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Both ids are parsed from their string arguments into classInfo before it is
                // passed on; Integer.parseInt throws NumberFormatException if either is not a
                // decimal integer.
                classInfo.classId = Integer.parseInt(classId);
                classInfo.classCode = Integer.parseInt(classCode);
                // The class info and the mode value 2 are handed to the address page, opened from
                // this fragment.
                ClasseAddressFragment.open(ClasseSettingFragment.this, classInfo, 2);
                dialog.dismiss();
            }
        });
        // The cast to BaseUIFragment picks which show overload receives the null argument.
        dialog.show((BaseUIFragment)null);
    }

    /**
     * 解散班级
     */
    private void showDisbandDialog() {
        // Same non-cancelable confirm pattern as the quit dialog; OK starts action 1009, whose
        // result closes this page.
        final CyvoRioDialog dialog = (CyvoRioDialog) FrameDialog.createDialog(getActivity(), CyvoRioDialog.class, 25, null);
        dialog.setTitle("退出后您将无法再与本班成员联系?");
        dialog.setSubTitleText("解散班级后，班级将被删除，所有班级成员将被请出此班");
        dialog.setCancelable(false);
        dialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.dismiss();
            }
        });
        dialog.setOkButton("确定", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                loadData(1009, 2);
                dialog.dismiss();
            }
        });
        dialog.show(this);
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // Calling equals on the constant keeps a missing extra from throwing.
        if ("class_params_address_refresh".equals(intent.getStringExtra("friend_action"))) {
            loadData(1001, 2);
        }
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle args) {
        // These four fragment classes are returned to the base class as this page's friends.
        return new Class[]{
                ClassDetailFragment.class,
                MainClassesFragment.class,
                JoinClassFragment.class,
                MainMessageListFragment.class
        };
    }

    /**
     * Receives the switch's new state, called just before the switch view flips its selected flag.
     */
    public interface OnSwitchListener {
        void onSwitchChanged(boolean on);
    }
}
