/*
 * Static helpers that build title bar views in code and restyle GradientDrawable backgrounds. Each
 * text or image helper creates a view, gives it a fixed id plus colour and size from resources,
 * and adds it to the parent pinned to its left or right edge; the image helpers also add a caption
 * in the same slot.
 */
package com.brasavik.common.framework;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.brasavik.common.R;

public class TitleBarViews {
	public static final View addLeftText(Context context, ViewGroup parent, int resId) {
		return addLeftText(context, parent, context.getString(resId));
	}

	/**
	 * Text size uses COMPLEX_UNIT_PX because getDimensionPixelOffset has already converted the
	 * dimension to pixels, so it is not scaled twice; the view wraps its width and spans the
	 * parent's height.
	 */
	public static final View addLeftText(Context context, ViewGroup parent, String text) {
		Resources res = context.getResources();
		TextView tv = new TextView(context);
		tv.setId(R.id.btn_topl_txt);
		tv.setText(text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelOffset(R.dimen.TextViewGeneralSize));
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(res.getColor(R.color.txt_in_title));
		int padding = res.getDimensionPixelOffset(R.dimen.gen_title_txtpadding);
		tv.setPadding(padding, padding, padding, padding);

		RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		parent.addView(tv, params);
		return tv;
	}

	public static final View addRightText(Context context, ViewGroup parent, int resId) {
		return addRightText(context, parent, context.getString(resId));
	}

	public static final View addRightText(Context context, ViewGroup parent, String text) {
		Resources res = context.getResources();
		TextView tv = new TextView(context);
		tv.setId(R.id.btn_topr_txt);
		tv.setText(text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelOffset(R.dimen.TextViewGeneralSize));
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(res.getColor(R.color.txt_in_title));
		int padding = res.getDimensionPixelOffset(R.dimen.gen_title_txtpadding);
		tv.setPadding(padding, padding, padding, padding);
		RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		parent.addView(tv, params);
		return tv;
	}

	public static final TextView setTitleText(Context context, ViewGroup parent, int resId) {
		return setTitleText(parent, context.getString(resId));
	}

	/**
	 * Sets text on the existing view with id tv_title inside parent; the parent must contain one,
	 * or findViewById returns null and setText throws.
	 */
	public static final TextView setTitleText(ViewGroup parent, String text) {
		TextView tv = (TextView) parent.findViewById(R.id.tv_title);
		tv.setText(text);
		return tv;
	}

	/**
	 * The listener is attached only when non-null. The image is one button-size wide at the left
	 * edge, and a back caption of the same width is added after it at the same edge, so both share
	 * one slot.
	 */
	public static final ImageView addLeftImage(Context context, ViewGroup parent, int resId, View.OnClickListener listener) {
		ImageView im = new ImageView(context);
		im.setImageResource(resId);
		im.setScaleType(ScaleType.CENTER);
		im.setId(R.id.btn_topl_img);
		if (listener != null) {
			im.setOnClickListener(listener);
		}
		int width = context.getResources().getDimensionPixelOffset(R.dimen.lefttop_btn_size);
		RelativeLayout.LayoutParams params = new LayoutParams(width, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		parent.addView(im, params);
		addImageWord(context, parent, R.string.common_back, RelativeLayout.ALIGN_PARENT_LEFT);
		return im;
	}

	public static final ImageView addRightImage(Context context, ViewGroup parent, int resId, int wordId, View.OnClickListener listener) {
		ImageView im = new ImageView(context);
		im.setImageResource(resId);
		im.setScaleType(ScaleType.CENTER);
		im.setId(R.id.btn_topr_img);
		if (listener != null) {
			im.setOnClickListener(listener);
		}
		int width = context.getResources().getDimensionPixelSize(R.dimen.lefttop_btn_size);
		RelativeLayout.LayoutParams params = new LayoutParams(width, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		parent.addView(im, params);
		addImageWord(context, parent, wordId, RelativeLayout.ALIGN_PARENT_RIGHT);
		return im;
	}

	/**
	 * Caption text is 12sp, in scaled units unlike the pixel-sized texts above, and its box is as
	 * wide as the button, so it lines up with the image under the same alignment rule.
	 */
	private static void addImageWord(Context context, ViewGroup parent, int wordId, int align) {
		TextView tv = new TextView(context);
		tv.setText(wordId);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tv.setTextColor(context.getResources().getColor(R.color.txt_in_title));
		RelativeLayout.LayoutParams params = new LayoutParams(context.getResources().getDimensionPixelOffset(R.dimen.lefttop_btn_size), LayoutParams.MATCH_PARENT);
		params.addRule(align);
		parent.addView(tv, params);
	}

	/**
	 * Multiplier for setBorder's width; it stays 1 unless other code sets it, in which case widths
	 * are taken as raw pixels.
	 */
	public static float density = 1;

	/**
	 * Each style helper casts the background to GradientDrawable, so the view must already have
	 * one; any other background throws ClassCastException and a null one throws
	 * NullPointerException.
	 */
	public static final void setBackgroundColor(View v, int color) {
		((GradientDrawable) v.getBackground()).setColor(color);
	}

	public static final void setCornerRadius(View v, float radius) {
		((GradientDrawable) v.getBackground()).setCornerRadius(radius);
	}

	/**
	 * The eight values are x and y radius pairs for the top-left, top-right, bottom-right and
	 * bottom-left corners, in that order.
	 */
	public static final void setCornerRadii(View v, float radius1, float radius2, float radius3, float radius4, float radius5, float radius6, float radius7, float radius8) {
		((GradientDrawable) v.getBackground()).setCornerRadii(new float[] { radius1, radius2, radius3, radius4, radius5, radius6, radius7, radius8 });
	}

	/**
	 * Stroke width is density times width, truncated to an int: with density 2 and width 1.5 it is
	 * 3 pixels, with density 1 it is 1.
	 */
	public static final void setBorder(View v, float width, int color) {
		((GradientDrawable) v.getBackground()).setStroke((int) (density * width), color);
	}
}
