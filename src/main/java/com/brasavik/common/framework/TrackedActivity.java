/*
 * Activity base that registers itself with ActivityStack on create, routes back presses through
 * fragments and a canBack veto, and reports page start and end to analytics on resume and pause.
 */
package com.brasavik.common.framework;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.brasavik.common.util.ActivityStack;
import com.umeng.analytics.MobclickAgent;

public class TrackedActivity extends AppCompatActivity {

	protected boolean canBack() {
		return true;
	}

	@Override
	public void finish() {
		super.finish();
	}

	public void finishActivity() {
		ActivityStack.removeActivity(this);
	}

	@Override
	public final void onBackPressed() {
		if (canBack()) {
			// A popped fragment consumes the press; only with an empty back stack is
			// finishActivity called, which removes this activity from ActivityStack rather than
			// calling finish.
			if (!getSupportFragmentManager().popBackStackImmediate()) {
				finishActivity();
			}
		}
	}

	protected void onClose() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.push(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finishActivity();
	}

	@Override
	protected final void onPause() {
		super.onPause();
		// onPause is final, so onClose is the hook for leaving; it runs only when the activity is
		// finishing, not on every pause.
		if (isFinishing()) {
			onClose();
		}
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
		com.baidu.mobstat.StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
		com.baidu.mobstat.StatService.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
