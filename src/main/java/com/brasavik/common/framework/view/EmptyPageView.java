/*
 * Placeholder view for an empty or failed page: onInit finds its image, text and clickable area,
 * onSetData picks an icon and message from a Short code, and a tap on the area reports code 0 to
 * the event listener.
 */
package com.brasavik.common.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavik.common.R;
import com.brasavik.common.view.AbsRelativeLayout;

public class EmptyPageView extends AbsRelativeLayout implements View.OnClickListener {

	private ImageView contentImage;
	private TextView contentText;
	private View emptyLayout;

	public EmptyPageView(Context context) {
		super(context);
	}

	public EmptyPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmptyPageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onClick(View v) {
		// Only clicks on the ll_empty area count, and nothing happens when no listener is set.
		if (v.getId() == R.id.ll_empty) {
			if (null != eventListener) {
				eventListener.update((short) 0);
			}
		}
	}

	@Override
	protected void onClose() {
	}

	@Override
	protected void onInit() {
		emptyLayout = findViewById(R.id.ll_empty);
		contentImage = (ImageView) findViewById(R.id.img_content);
		contentText = (TextView) findViewById(R.id.tv_content);
		emptyLayout.setOnClickListener(this);
	}

	@Override
	protected void onSetData(Object object) {
		// object must be a Short: another type throws ClassCastException and null throws
		// NullPointerException on unboxing. Codes 1 to 5 show an empty-content icon with the
		// default empty text, 4 and 5 sharing one icon; any other code, e.g. 0 or 7, shows the
		// no-network icon and text.
		if (1 == (Short) object) {
			contentImage.setImageResource(R.mipmap.icon_empty_posting);
			contentText.setText(getResources().getString(R.string.common_default_empty));
		} else if (2 == (Short) object) {
			contentImage.setImageResource(R.mipmap.icon_empty_vr);
			contentText.setText(getResources().getString(R.string.common_default_empty));
		} else if (3 == (Short) object) {
			contentImage.setImageResource(R.mipmap.icon_empty_photo);
			contentText.setText(getResources().getString(R.string.common_default_empty));
		} else if (4 == (Short) object) {
			contentImage.setImageResource(R.mipmap.icon_empty_live);
			contentText.setText(getResources().getString(R.string.common_default_empty));
		} else if (5 == (Short) object) {
			contentImage.setImageResource(R.mipmap.icon_empty_live);
			contentText.setText(getResources().getString(R.string.common_default_empty));
		} else {
			contentImage.setImageResource(R.mipmap.icon_not_network);
			contentText.setText(getResources().getString(R.string.common_default_not_network));
		}

	}

}
