/*
 * Searches for classes by a typed key, lists the hits and lets the user join one. The search
 * button validates the key and starts action 1. onProcess performs the HTTP request for each
 * action, and onGet applies the result: action 1 fills SearchAdapter, and any other action is the
 * join post. Choosing a class stores it in selectedClass, collects userName and userAlias through
 * set-name or choose-name pages depending on the login user type, then starts the join request. A
 * successful join broadcasts the join, messages each teacher of the class over IM, reports
 * selectedClass to the caller's callback and closes the page.
 */
package com.cyvorio.fs.modules.grade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.ClassInfo;
import com.cyvorio.fs.beans.ONlineJoinClassResultInfo;
import com.cyvorio.fs.beans.SearchClassInfo;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.login.LoginSetNameFragment;
import com.cyvorio.fs.modules.main.MainClassesFragment;
import com.cyvorio.fs.modules.profile.ChooseNameFragment;
import com.cyvorio.fs.xutils.ActionUtils;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.Post;
import com.cyvorio.fs.xutils.RoundedBitmapDisplayer;
import com.cyvorio.fs.xutils.ToastUtil;
import com.cyvorio.fs.xutils.Utils;
import com.cyvorio.im.IMService;
import com.cyvorio.im.immessage.IMSystemJoinClassMessage;

import java.util.List;

/**
 * Function: 加入班级
 */

public class JoinClassFragment extends BaseUIFragment<UIFragmentHelper> {

    @AttachViewId(R.id.et_search)
    private EditText searchEdit;
    @AttachViewId(R.id.tv_search)
    private View searchButton;
    @AttachViewId(R.id.tv_no_result)
    private TextView noResultView;
    @AttachViewId(R.id.ll_search_result)
    private View resultContainer;
    @AttachViewId(R.id.rv_result)
    private RecyclerView resultList;

    private SearchAdapter searchAdapter;
    /**
     * Latest search response, replaced on every successful search.
     */
    private SearchClassInfo searchResult;
    private IJoinClassSuccessCallback successCallback;
    /**
     * Set when a row's join label is tapped; onProcess reads its class code for the join post, so
     * a join always follows a selection.
     */
    private ClassInfo selectedClass;
    /**
     * Sent in the join post. userAlias is only assigned by the name chooser and otherwise keeps
     * its earlier value, null at first.
     */
    private String userName;
    private String userAlias;

    private OnItemClick itemClickListener = new OnItemClick() {
        @Override
        public void onClassSelected(ClassInfo classInfo) {
            selectedClass = classInfo;
            // Branches on user type. Type 2 uses the stored name or asks for one. Type 3 always
            // opens the chooser. Type 1 sets a name first if missing, then opens the chooser. Any
            // other type only stores selectedClass.
            if (Utils.getLoginUser().userType == 2) {
                if (Utils.hasUserName()) {
                    userName = Utils.getLoginUser().name;
                    // Starts the join request: any action other than 1 takes the post branch in
                    // onProcess and onGet.
                    loadData(0, 1);
                } else {
                    LoginSetNameFragment setNameFragment = BaseUIFragment.newFragment(JoinClassFragment.this.getActivity(), LoginSetNameFragment.class);
                    Bundle bundle = new Bundle();
                    setNameFragment.setArguments(bundle);
                    // The join starts only when the name page reports success; leaving that page
                    // sends no request.
                    setNameFragment.setOnSetNameSuccessCallback(new LoginSetNameFragment.OnSetNameSuccessCallback() {
                        @Override
                        public void onSetNameSuccess(String name) {
                            userName = name;
                            loadData(0, 1);
                        }
                    });
                    showFragment(setNameFragment);
                }
            } else if (Utils.getLoginUser().userType == 3) {
                getUIFragmentHelper().openChooseName(new ChooseNameFragment.OnChooseNameCallback() {
                    @Override
                    public void onNameChosen(String trueName, String parentName) {
                        userName = trueName;
                        userAlias = parentName;
                        loadData(0, 1);
                    }
                });
            } else if (Utils.getLoginUser().userType == 1) {
                if (Utils.hasUserName()) {
                    getUIFragmentHelper().openChooseName(new ChooseNameFragment.OnChooseNameCallback() {
                        @Override
                        public void onNameChosen(String trueName, String parentName) {
                            userName = trueName;
                            userAlias = parentName;
                            loadData(0, 1);
                        }
                    });
                } else {
                    LoginSetNameFragment setNameFragment = BaseUIFragment.newFragment(JoinClassFragment.this.getActivity(), LoginSetNameFragment.class);
                    Bundle bundle = new Bundle();
                    setNameFragment.setArguments(bundle);
                    setNameFragment.setOnSetNameSuccessCallback(new LoginSetNameFragment.OnSetNameSuccessCallback() {
                        @Override
                        public void onSetNameSuccess(String name) {
                            // Setting the name and choosing it are chained through callbacks, so
                            // the join starts only after both steps finish.
                            getUIFragmentHelper().openChooseName(new ChooseNameFragment.OnChooseNameCallback() {
                                @Override
                                public void onNameChosen(String trueName, String parentName) {
                                    userName = trueName;
                                    userAlias = parentName;
                                    loadData(0, 1);
                                }
                            });
                        }
                    });
                    showFragment(setNameFragment);
                }
            }
        }

        @Override
        public void onClassDetail(ClassInfo classInfo) {
            // Reached only from rows whose class is already joined.
            ClassDetailFragment.startDetail(JoinClassFragment.this, classInfo, false);
        }
    };

    /**
     * The callback is set before the fragment is shown; the arguments bundle is empty.
     */
    public static void showJoinClass(BaseUIFragment fromFragment, IJoinClassSuccessCallback callback) {
        Bundle args = new Bundle();
        JoinClassFragment joinClassFragment = (JoinClassFragment) BaseUIFragment.
                newFragment(fromFragment.getActivity(), JoinClassFragment.class);

        joinClassFragment.setArguments(args);
        joinClassFragment.setSuccessCallback(callback);
        fromFragment.showFragment(joinClassFragment);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_join_class_page, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("加入班级");
        // Both views stay hidden until the first search finishes or fails.
        noResultView.setVisibility(View.GONE);
        resultContainer.setVisibility(View.GONE);

        // The adapter starts with no list, so it reports zero rows until a search fills it.
        searchAdapter = new SearchAdapter(itemClickListener);
        resultList.setLayoutManager(new LinearLayoutManager(getActivity()));
        resultList.setAdapter(searchAdapter);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击搜索
                String key = searchEdit.getText() + "";
                // Only keys of exactly 6 or 11 characters are sent; e.g. a 7-character key shows a
                // toast and makes no request.
                if (key.length() != 6 && key.length() != 11) {
                    ToastUtil.showShort(getActivity(), "正确的班级号或手机号");
                    return;
                }

                // Action 1 is the search branch in onProcess and onGet.
                loadData(1, 2);
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text hides earlier results and messages, since they may describe a
                // different key; clearing the text leaves them as they are.
                if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                    noResultView.setVisibility(View.GONE);
                    resultContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public BaseObject onProcess(int action, int flag, Object... objects) {
        BaseObject result;
        if (action == 1) {
            // The URL is built from the field's current text, read again here rather than passed
            // in from the click.
            String url = OnlineServices.getSearchClassUrl(searchEdit.getText().toString());
            DataAcquirer<SearchClassInfo> acquirer1 = new DataAcquirer<>();
            result = acquirer1.get(url, new SearchClassInfo());
        } else {
            // The class code is turned into a String; selectedClass must already be set by a row
            // selection.
            Post post = OnlineServices.buildAddClassPost(selectedClass.classCode + "", userName, userAlias);
            DataAcquirer<ONlineJoinClassResultInfo> acquirer = new DataAcquirer<>();
            result = acquirer.post(post.url, post.params, new ONlineJoinClassResultInfo());
        }
        return result;
    }

    @Override
    public void onGet(int action, int flag, BaseObject result, Object... objects) {
        super.onGet(action, flag, result, objects);
        if (action == 1) {
            // The keyboard is hidden once results arrive so the list is not covered.
            UIUtils.hideKeyboard(getActivity());
            searchResult = (SearchClassInfo) result;
            // An empty list shows the no-result view; otherwise the adapter receives the list and
            // the result container is shown.
            if (searchResult.classList.size() == 0) {
                noResultView.setVisibility(View.VISIBLE);
                resultContainer.setVisibility(View.GONE);
            } else {
                noResultView.setVisibility(View.GONE);
                resultContainer.setVisibility(View.VISIBLE);
                searchAdapter.setClasses(searchResult.classList);
            }
        } else {
            // Order: broadcast the join, message the teachers, report to the caller, then close.
            // The callback receives the row chosen from the search list, not the server's result.
            ActionUtils.notifyJoinClass(this);
            ONlineJoinClassResultInfo classInfo = (ONlineJoinClassResultInfo) result;
            notifyTeachersJoined(classInfo);
            if (successCallback != null) {
                successCallback.onClassJoined(selectedClass);
            }

            finish();
        }
    }

    private void notifyTeachersJoined(ONlineJoinClassResultInfo classResultInfo) {
        // One IM message per teacher in the server result; an empty teacher list sends nothing.
        for (int i = 0; i < classResultInfo.teachers.size(); i++) {
            ONlineJoinClassResultInfo.ClassTeacher teacher = classResultInfo.teachers.get(i);
            // Each message carries the teacher's IM user name, the class id and name from the
            // server result, and the login user's name.
            IMSystemJoinClassMessage message = new IMSystemJoinClassMessage(teacher.easemobUsername, classResultInfo.classId, classResultInfo.className, Utils.getLoginUser().name);
            IMService imService = (IMService)getSystemService("service_im");
            imService.sendMessage(message);
        }
    }

    @Override
    public void onFail(int action, int flag, BaseObject result, Object... objects) {
        // Loading is hidden for both actions. A search failure and a join failure alike show their
        // hint in the no-result view; with a null result only the loading is hidden.
        showContent();
        if (result != null) {
            String errorMsg = ErrorManager.getErrorManager().getErrorHint(result.getRawResult(), result.getErrorDescription());
            noResultView.setVisibility(View.VISIBLE);
            noResultView.setText(errorMsg + "");
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra("friend_action");
        // Quitting or destroying a class closes this page.
        if ("action_quit_class".equals(action)) {
            finish();
        }

        if ("action_destory_class".equals(action)) {
            finish();
        }

        // On a class-info change this reruns the search (action 1) so the shown results are
        // refreshed.
        if ("action_class_info_change".equals(action)) {
            loadData(1, 2);
        }
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        // Names MainClassesFragment as the only friend tag.
        return new Class[]{MainClassesFragment.class};
    }

    public void setSuccessCallback(IJoinClassSuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    /**
     * Keeps the list reference it is given; setClasses redraws every row.
     */
    private static class SearchAdapter extends RecyclerView.Adapter {
        private List<ClassInfo> classes;
        private OnItemClick itemClick;

        public SearchAdapter(OnItemClick itemClick) {
            this.itemClick = itemClick;
        }

        public void setClasses(List<ClassInfo> classes) {
            this.classes = classes;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @NonNull
        public SearchHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated against the parent for layout params but not attached, because RecyclerView
            // attaches the row itself.
            return new SearchHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_class_search_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because every holder comes from createHolder.
            bindHolder((SearchHolder)holder, position);
        }

        public void bindHolder(@NonNull SearchHolder holder, int position) {
            holder.bind(classes.get(position), itemClick);
        }

        @Override
        public int getItemCount() {
            // The list is null until the first setClasses call, so the count is zero.
            return classes == null ? 0 : classes.size();
        }
    }

    public static class SearchHolder extends RecyclerView.ViewHolder {

        private ClassInfo classInfo;
        private OnItemClick itemClick;
        private TextView inventText;
        private View rootView;
        private ImageView classPhoto;
        private TextView classNameText;
        private TextView classCodeText;
        private TextView adminNumText;

        public SearchHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            inventText = (TextView)itemView.findViewById(R.id.tv_invent);
            classPhoto = (ImageView)itemView.findViewById(R.id.iv_feed_calss_photo);
            classNameText = (TextView)itemView.findViewById(R.id.tv_class_name);
            classCodeText = (TextView)itemView.findViewById(R.id.tv_class_code);
            adminNumText = (TextView)itemView.findViewById(R.id.iv_class_num);
        }

        public void bind(final ClassInfo classInfo, OnItemClick itemClick) {
            this.classInfo = classInfo;
            // Stored so the click handlers read the listener through SearchHolder.this when the
            // click happens.
            this.itemClick = itemClick;

            // isJoin 0 puts the join action on the label. Any other value is treated as joined,
            // and a row tap opens the detail page.
            if (classInfo.isJoin == 0) {
                inventText.setText("+加入班级");
                inventText.setSelected(true);
                // Each branch clears the other branch's listener, so a reused holder keeps no
                // stale listener from its earlier binding.
                rootView.setOnClickListener(null);
                inventText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SearchHolder.this.itemClick != null) {
                            SearchHolder.this.itemClick.onClassSelected(classInfo);
                        }
                    }
                });
            } else {
                inventText.setText("已加入");
                inventText.setSelected(false);
                inventText.setOnClickListener(null);
                // A null listener still leaves the label clickable, so a tap on it would not
                // reach the row.
                inventText.setClickable(false);
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SearchHolder.this.itemClick != null) {
                            UIUtils.hideKeyboard((Activity)rootView.getContext());
                            SearchHolder.this.itemClick.onClassDetail(classInfo);
                        }
                    }
                });
            }

            // The class photo loads from signUrl, with a default class icon as fallback.
            ImageFetcher.getInstance().loadImage(classInfo.signUrl, new RoundedBitmapDisplayer(classPhoto,
                    UIUtils.dip2px(5), UIUtils.dip2px(5), 0), R.drawable.x_def_class_icon);
            classNameText.setText(classInfo.className);
            classCodeText.setText("班群号：" + classInfo.classCode);
            adminNumText.setText("管理员：" + classInfo.teacherName);

            classNameText.setText(classInfo.className);
        }
    }

    /**
     * onClassSelected starts the join flow for an unjoined row; onClassDetail opens the detail
     * page for a joined one.
     */
    public interface OnItemClick {
        void onClassSelected(ClassInfo classInfo);
        void onClassDetail(ClassInfo classInfo);
    }
}
