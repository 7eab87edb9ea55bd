/*
 * Collects the school, grade with class, and subject for a new class, then posts it and caches the
 * result. showClassPropertyFragment passes a CreateClassInfo through the fragment arguments.
 * onViewCreatedImpl reads it back and starts the grade and subject fetch through onProcess and
 * onGet. The three pickers write into that shared classInfo and remove their key from
 * unselectedItems, which decides whether the finish view is enabled. Finish validates the fields
 * and runs action 1001. onGet then hands the created ClassInfo to the callback, stores it in
 * ClassTable and closes the fragment.
 */
package com.cyvorio.fs.modules.grade;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.CityModel;
import com.cyvorio.fs.beans.ClassInfo;
import com.cyvorio.fs.beans.CreateClassInfo;
import com.cyvorio.fs.beans.OnlineGradeAndSubjectInfo;
import com.cyvorio.fs.beans.PinyinIndexModel;
import com.cyvorio.fs.database.tables.ClassTable;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.grade.dialog.DoublePickerDialog;
import com.cyvorio.fs.modules.main.MainClassesFragment;
import com.cyvorio.fs.modules.profile.ChooseSchoolFragment;
import com.cyvorio.fs.modules.publish.CreateClockInFragment;
import com.cyvorio.fs.modules.publish.CreateNoticeFragment;
import com.cyvorio.fs.modules.publish.CreateOralWorkFragment;
import com.cyvorio.fs.modules.publish.CreateResearchFragment;
import com.cyvorio.fs.modules.publish.dialog.SinglePickerDialog;
import com.cyvorio.fs.widgets.FrameDialog;
import com.cyvorio.fs.xutils.ActionUtils;
import com.cyvorio.fs.xutils.BoxLogUtils;
import com.cyvorio.fs.xutils.DialogUtils;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.Post;
import com.cyvorio.fs.xutils.ToastUtil;
import com.cyvorio.fs.xutils.Utils;

import java.util.HashMap;

public class ClassePropertyFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    @AttachViewId(R.id.tv_finish) private View finishView;
    @AttachViewId(R.id.rl_school) private View schoolView;
    @AttachViewId(R.id.ll_class) private View classView  ;
    @AttachViewId(R.id.ll_subject) private View subjectView;

    /**
     * Holds a key for each choice still missing. Only the map's size is read, never the Boolean
     * values, so an empty map means all three choices have been made.
     */
    private HashMap<String,Boolean> unselectedItems = new HashMap<String, Boolean>();
    /**
     * Shared request object: it comes from the arguments, every picker writes into it, and
     * buildCreateClassPost reads it when finish is pressed.
     */
    private CreateClassInfo classInfo;
    private ICreateClassSuccessCallback successCallback;
    private OnlineGradeAndSubjectInfo gradeSubjectInfo;

    /**学校，年级，学科*/
    @AttachViewId(R.id.tv_subject) private TextView subjectText;
    @AttachViewId(R.id.tv_grade) private TextView gradeText;
    @AttachViewId(R.id.tv_school) private TextView schoolText;

    public void setSuccessCallback(ICreateClassSuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    /**
     * The callback is set directly on the new instance rather than placed in the Bundle, so it
     * lives only on that instance. The info travels under the "create_class_item" key that
     * onViewCreatedImpl reads.
     */
    public static void showClassPropertyFragment(BaseUIFragment context, CreateClassInfo info, ICreateClassSuccessCallback callback){
        Bundle bundle = new Bundle();
        bundle.putSerializable("create_class_item",info);
        ClassePropertyFragment fragment = newFragment(context.getActivity(), ClassePropertyFragment.class);
        fragment.setSuccessCallback(callback);
        fragment.setArguments(bundle);
        context.showFragment(fragment);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_class_property,null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Marks school, subject and class as unchosen; each picker's selection handler removes its
        // own key. A second pick of the same item removes nothing more, so the count stays
        // correct.
        unselectedItems.put("school",false);
        unselectedItems.put("subject",false);
        unselectedItems.put("class",false);
        classInfo = (CreateClassInfo) getArguments().getSerializable("create_class_item");
        // Overwrites any teacherSubjectId passed in with the logged-in user's value before
        // anything is posted.
        classInfo.teacherSubjectId = Utils.getLoginUser().teacherSubjectId;
        getTitleBar().setTitle("班级信息");
        bindClickListeners();
        // Load type 1 fetches the grade and subject lists; showSubjectPicker and showGradePicker
        // read gradeSubjectInfo, so tapping them before this load returns does nothing.
        loadDefaultData(1);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The school, grade and subject rows and the finish view are bound to this one listener in
        // bindClickListeners, and the view id picks the branch.
        switch (v.getId()){
            case R.id.ll_subject:
                showSubjectPicker();
                break;
            case R.id.rl_school:
                showSchoolPicker();
                break;
            case R.id.ll_class:
                showGradePicker();
                break;
            case R.id.tv_finish:
                if(!checkInput()){
                    return;
                }
                // Action 1001 posts the new class; any other action is treated as the attribute
                // fetch in onProcess and onGet.
                loadData(1001,1);
                break;
        }
    }

    /**
     * Checks school, then grade, then subject, and stops with a toast at the first empty one. For
     * example, an empty schoolId shows the school prompt even when grade is also empty. gradeClass
     * is not checked here.
     */
    private boolean checkInput() {
        if(TextUtils.isEmpty(classInfo.schoolId)){
            ToastUtil.showShort(getActivity(),"请选择学校");
            return false;
        }
        if(TextUtils.isEmpty(classInfo.grade)){
            ToastUtil.showShort(getActivity(),"请选择年级");
            return false;
        }
        if(TextUtils.isEmpty(classInfo.subject)){
            ToastUtil.showShort(getActivity(),"请选择学科");
            return false;
        }
        return true;
    }

    private void showSchoolPicker() {
        ChooseSchoolFragment fragment =
                newFragment(getActivity(), ChooseSchoolFragment.class);
        fragment.setSchoolCallback(new DialogUtils.ChooseSchoolCallback() {
            @Override
            public void onPinyinSelected(PinyinIndexModel pinyinIndexModel) {
                // Stores the picked school's id for the post request, while the text view shows
                // its name.
                classInfo.schoolId = pinyinIndexModel.getId();
                // Prefixing with "" turns a null name into the text "null" instead of throwing.
                schoolText.setText(""+pinyinIndexModel.getName());
                unselectedItems.remove("school");
                updateFinishEnabled();
            }

            // City picks from the shared callback type leave classInfo unchanged.
            @Override
            public void onCitySelected(CityModel selectedCityModel) {

            }
        });
        showFragment(fragment);
    }

    /**
     * Enables finish only once every key is gone; while any key remains, the view is disabled
     * again.
     */
    private void updateFinishEnabled() {
        if(unselectedItems.size() == 0){
            finishView.setEnabled(true);
        }else{
            finishView.setEnabled(false);
        }
    }

    private void bindClickListeners() {
        finishView.setOnClickListener(this);
        finishView.setOnClickListener(this);
        schoolView.setOnClickListener(this);
        classView.setOnClickListener(this);
        subjectView.setOnClickListener(this);
    }

    /**
     * Runs the request for the given action and returns the parsed result; 1001 creates the
     * class, every other action fetches grades and subjects.
     */
    @Override
    public BaseObject onProcess(int action, int loadType, Object... items) {
        BaseObject result;
        // The Post built from classInfo at this moment carries the url and params, so it reflects
        // the latest picker choices.
        if(action==1001){
            Post post =  OnlineServices.buildCreateClassPost(classInfo);
            result = new DataAcquirer<ClassInfo>().post(post.url,post.params,new ClassInfo());
        }else{
            String url = OnlineServices.getClassAttributeUrl();
            // Parses the grade and subject response into an OnlineGradeAndSubjectInfo, which onGet
            // stores as gradeSubjectInfo.
            result = new DataAcquirer<OnlineGradeAndSubjectInfo>().get(url,
                    new OnlineGradeAndSubjectInfo());
        }
        return result;
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... items) {
        super.onGet(action, loadType, result, items);
        // The result is cast to ClassInfo here, matching the DataAcquirer type onProcess used for
        // action 1001.
        if(action == 1001){
            BoxLogUtils.logEvent("bj0001");
            //先回调，更新UI，再缓存
            if(successCallback != null){
                successCallback.onClassCreated((ClassInfo) result);
            }
            // The same ClassInfo object goes to the callback and to the table insert, after which
            // the create-class action is announced and the fragment closes.
            ClassTable classTable = DataBaseManager.getInstance().getTable(ClassTable.class);
            classTable.insert((ClassInfo) result);
            ActionUtils.notifyCreateClass(this);
            finish();
        }else{
            // Any later grade and subject load replaces the stored lists, and the next picker
            // opening uses them.
            gradeSubjectInfo = (OnlineGradeAndSubjectInfo) result;
        }
    }

    ///////////////////////////选择学科starts////////////////////////////
    public void showSubjectPicker() {
        if(gradeSubjectInfo == null){
            return;
        }
        SinglePickerDialog dialog = SinglePickerDialog.newInstance(getActivity());
        // Copies the subject list into an array sized to the list, which is the form setOptions
        // takes.
        String[] options = new String[gradeSubjectInfo.subjects.size()];
        gradeSubjectInfo.subjects.toArray(options);
        dialog.setOptions("选择学科",options);
        dialog.setListener(subjectPickerListener);
        dialog.setDismissListener(new FrameDialog.OnDialogDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        dialog.show(this);
    }
    private SinglePickerDialog.SinglePickerListener subjectPickerListener = new SinglePickerDialog.SinglePickerListener() {
        @Override
        public void onOptionSelected(int index, String option) {
            classInfo.subject = option;
            subjectText.setText(""+option);
            // The subject text is stored even when empty, but only a non-empty option clears the
            // subject key. An empty subject is also refused later by checkInput.
            if(!TextUtils.isEmpty(option)){
                unselectedItems.remove("subject");
                updateFinishEnabled();
            }
        }
    };
    ///////////////////////////选择学科ends////////////////////////////

    ///////////////////////////选择年级starts////////////////////////////
    private void showGradePicker() {
        if(gradeSubjectInfo == null || gradeSubjectInfo.gradeModel.grades.isEmpty()){
            return;
        }
        String[] grades = new String[gradeSubjectInfo.gradeModel.grades.size()];
        // Builds the first column from each grade's grade string, in list order, so picker index i
        // matches grades.get(i).
        for(int i=0; i<gradeSubjectInfo.gradeModel.grades.size(); i++){
            grades[i] = gradeSubjectInfo.gradeModel.grades.get(i).grade;
        }
        DoublePickerDialog dialog = DoublePickerDialog.newInstance(getActivity());
        // The second column is always filled from the first grade's class list; an empty grade
        // list returns above before reaching this.
        dialog.setData("选择年级",grades, gradeSubjectInfo.gradeModel.grades.get(0).classList);
        dialog.setListener(gradePickerListener);
        dialog.setDismissListener(new FrameDialog.OnDialogDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        dialog.show(this);
    }
    private DoublePickerDialog.DoublePickerListener gradePickerListener = new DoublePickerDialog.DoublePickerListener() {
        @Override
        public void onPickerDone(int index, String option, int secondIndex, String secondOption) {
            // The grade label and the class label are joined with no separator for display. For
            // example, "Grade 3" and "Class 2" show as "Grade 3Class 2".
            classInfo.grade = option;
            classInfo.gradeClass = secondOption;
            gradeText.setText(""+classInfo.grade + classInfo.gradeClass);
            // One picker choice sets both grade and gradeClass, so a single key covers both.
            unselectedItems.remove("class");
            updateFinishEnabled();
        }
    };
    ///////////////////////////选择年级ends////////////////////////////

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle arguments) {
        // Returns a new array of seven fragment classes on every call; the arguments Bundle is not
        // consulted.
        return new Class[]{MainClassesFragment.class,
                CreateClasseFragment.class,
                ClassDetailFragment.class,
                CreateNoticeFragment.class,
                CreateClockInFragment.class,
                CreateResearchFragment.class,
                CreateOralWorkFragment.class};
    }

}
