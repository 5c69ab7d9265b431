/*
 * Activity base that fixes the outer layout to a title frame and fills it in initView with a title
 * bar and a body, each chosen by an overridable layout id.
 */
package com.brasavik.common.framework;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasavik.common.R;

public abstract class TitleActivity extends BaseLayoutActivity {
	protected ViewGroup gpTitle;
	protected int setTitleView() {
		return 0;
	}
	protected int setContentView() {
		return R.layout.act_refresh_layout;
	}
	@Override
	protected final int getContentView() {
		return R.layout.fm_gen_tilte;
	}
	protected TextView addTitleName(int resId) {
		return TitleBarViews.setTitleText(this, gpTitle, resId);
	}
	protected void addBackBtn(int resId, View.OnClickListener listener) {
		TitleBarViews.addLeftImage(this, gpTitle, resId, listener);
	}
	@Override
	protected void initView() {
		// A title id of 0 means the default title layout and a body id of 0 leaves the body empty;
		// both are inflated before super.initView, so gpTitle is ready for addTitleName and
		// addBackBtn.
		int id = setTitleView();
		LayoutInflater.from(this).inflate(id == 0 ? R.layout.gp_title : id, (ViewGroup)findViewById(R.id.gp_title_body), true);
		gpTitle = (ViewGroup)findViewById(R.id.gp_titleview);
		id = setContentView();
		if(id != 0) {
			LayoutInflater.from(this).inflate(id, (ViewGroup)findViewById(R.id.gp_body), true);
			
		}
		super.initView();
	}
}
