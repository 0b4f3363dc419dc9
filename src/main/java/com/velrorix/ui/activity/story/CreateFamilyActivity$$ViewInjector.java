/*
 * Binds the view fields of CreateFamilyActivity and clears them again. inject looks up each
 * required view by id in the given source and casts it into the matching field. reset nulls the
 * same five fields.
 */
package com.velrorix.ui.activity.story;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.velrorix.R;

public class CreateFamilyActivity$$ViewInjector {
	/**
	 * The last argument to each lookup names the field for ButterKnife's error when a required
	 * view is missing, so the source layout must hold all five ids.
	 */
	public static void inject(ButterKnife.Finder finder, final CreateFamilyActivity target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.textinput_family_name, "field 'textinputFamilyName'");
		target.textinputFamilyName = (TextInputLayout) view;
		view = finder.findRequiredView(source, R.id.textinput_anhao, "field 'textinputAnhao'");
		target.textinputAnhao = (TextInputLayout) view;
		view = finder.findRequiredView(source, R.id.textinput_introduce, "field 'textinputIntroduce'");
		target.textinputIntroduce = (TextInputLayout) view;
		view = finder.findRequiredView(source, R.id.iv_add_image, "field 'ivAddImage'");
		target.ivAddImage = (ImageView) view;
		view = finder.findRequiredView(source, R.id.bottom_pic, "field 'bottomPic'");
		target.bottomPic = (RelativeLayout) view;
	}

	public static void reset(CreateFamilyActivity target) {
		target.textinputFamilyName = null;
		target.textinputAnhao = null;
		target.textinputIntroduce = null;
		target.ivAddImage = null;
		target.bottomPic = null;
	}
}
