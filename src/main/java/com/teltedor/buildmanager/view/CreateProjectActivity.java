/*
 * Hosts the project creation flow in one container. The info fragment reports the entered
 * ProjectInfo through callback and user actions through update, where code 4 submits the info
 * through the presenter. The presenter answers through the CreateProjectView methods: it shows and
 * hides a loading dialog, and either toasts a failure or, on success, swaps in the success
 * fragment. The success fragment's actions then open the new project's stage schedule or close the
 * screen.
 */
package com.teltedor.buildmanager.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.contract.create.CreateProjectPresenter;
import com.teltedor.buildmanager.contract.create.CreateProjectView;
import com.teltedor.buildmanager.model.ProjectInfo;
import com.teltedor.buildmanager.presenter.ProjectCreatePresenter;
import com.teltedor.buildmanager.util.TimestampGate;
import com.teltedor.buildmanager.view.fragment.CreateProjectInfoFragment;
import com.teltedor.buildmanager.view.fragment.CreateProjectSuccessFragment;
import com.brasavik.common.callback.ShortUpdateListener;
import com.brasavik.common.framework.BaseFragmentActivity;
import com.brasavik.common.toast.SafeToast;
import com.brasavik.common.view.dialog.LoadingDialog;

/**
 * 新建工地：填写信息 → 提交 → 创建成功
 */
public class CreateProjectActivity extends BaseFragmentActivity implements ShortUpdateListener,
        CreateProjectInfoFragment.FragmentDataCallback, CreateProjectView {

    /**
     * Created in onCreate and disposed in onDestroy.
     */
    private CreateProjectPresenter mPresenter;
    private ProjectInfo projectInfo;
    /**
     * Set only when creation succeeds; code 6 opens the stage schedule for this id.
     */
    private int projectId;
    private LoadingDialog loadingDialog;

    public static void startMe(Context context) {
        context.startActivity(new Intent(context, CreateProjectActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new ProjectCreatePresenter(this, this);
    }

    /**
     * Always returns a new info fragment whatever type is passed, wired to this activity for both
     * actions and data.
     */
    @Override
    protected Fragment loadFragment(short type) {
        CreateProjectInfoFragment fragment = new CreateProjectInfoFragment();
        fragment.setUIListener(this);
        fragment.setDataCallback(this);
        return fragment;
    }

    @Override
    public void callback(short code, ProjectInfo projectInfo) {
        // Keeps the latest info so that submitting sends what the fragment last reported; the code
        // argument is ignored.
        this.projectInfo = projectInfo;
    }

    @Override
    public void update(short which) {
        switch (which) {
            case 4:// 提交
                // Submits whatever the info fragment last reported, or null if it never called
                // back.
                mPresenter.createProject(projectInfo);
                break;
            case 6:// 查看详情
                StageScheduleActivity.startMe(this, projectId);
                finishActivity();
                break;
            // Any other code, such as back or done, closes the screen.
            default:// 返回、完成
                finishActivity();
                break;
        }
    }

    @Override
    public void onSuccess(Integer projectId) {
        this.projectId = projectId;
        TimestampGate.getInstance().setTimestamp(0, false);
        CreateProjectSuccessFragment fragment = new CreateProjectSuccessFragment();
        Bundle args = new Bundle();
        args.putParcelable(CreateProjectSuccessFragment.EXTRA_INFO, projectInfo);
        fragment.setArguments(args);
        fragment.setUIListener(this);
        // Replacing the body removes the info fragment. commitAllowingStateLoss lets the swap go
        // through even if the result arrives after the activity's state was saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.gp_body, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onFailed(String message) {
        SafeToast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoadingDialog() {
        // Dismissing first keeps at most one loading dialog open, since the field tracks only the
        // latest one.
        dismissLoadingDialog();
        loadingDialog = new LoadingDialog();
        loadingDialog.show(getSupportFragmentManager(), "LoadingDialog");
    }

    @Override
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Cleared so that a second dismiss does nothing.
            loadingDialog = null;
        }
    }

    /**
     * 选择城市的结果交给信息页
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is passed to every attached fragment, so each fragment must ignore request
        // codes it did not start.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter's pending requests when the screen goes away.
        mPresenter.dispose();
    }
}
