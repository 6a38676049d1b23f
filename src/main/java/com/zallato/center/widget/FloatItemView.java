/*
 * Builds one entry of a floating menu. Each constructor inflates pj_widget_float_item into this
 * LinearLayout and binds the icon, label and red dot views by resource names given to
 * ResourceUtils. The first constructor takes an icon and text directly, while the second picks
 * them from a type string and sets the red dot.
 */
package com.zallato.center.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallato.center.utils.ResourceUtils;

public class FloatItemView extends LinearLayout {
	ImageView icon, redpoint;
	TextView desc;
	/**
	 * Set only by the second constructor; it stays null after the first.
	 */
	public String mId;

	public FloatItemView(Context context, int iconId, String text) {
		super(context);
		inflate(getContext(), ResourceUtils.getLayoutId(context, "pj_widget_float_item"), this);
		icon = (ImageView) this.findViewById(ResourceUtils.getId(context, "pj_iv_icon"));
		desc = (TextView) this.findViewById(ResourceUtils.getId(context, "pj_tv_desc"));
		redpoint = (ImageView) this.findViewById(ResourceUtils.getId(context, "pj_iv_redpoint"));
		icon.setImageResource(iconId);
		desc.setText(text);
	}

	public FloatItemView(Context context, String type, String id, boolean canShow) {
		super(context);
		mId = id;

		inflate(getContext(), ResourceUtils.getLayoutId(context, "pj_widget_float_item"), this);
		icon = (ImageView) this.findViewById(ResourceUtils.getId(context, "pj_iv_icon"));
		desc = (TextView) this.findViewById(ResourceUtils.getId(context, "pj_tv_desc"));
		redpoint = (ImageView) this.findViewById(ResourceUtils.getId(context, "pj_iv_redpoint"));

		// The checks are separate ifs on distinct values, so at most one applies; any other type
		// keeps the layout's own icon and text.
		if ("account".equals(type)) {

			icon.setImageResource(ResourceUtils.getDrawableId(context, "pj_icon_account"));
			desc.setText("账户");

		}

		if ("gift".equals(type)) {

			icon.setImageResource(ResourceUtils.getDrawableId(context, "pj_icon_gift"));
			desc.setText("礼包");
		}

		if ("customer".equals(type)) {

			icon.setImageResource(ResourceUtils.getDrawableId(context, "pj_icon_kefu"));
			desc.setText("客服");

		}

		// GONE rather than INVISIBLE, so the hidden dot takes no space; the first constructor
		// leaves its visibility as the layout sets it.
		if (canShow)
			redpoint.setVisibility(View.VISIBLE);
		else
			redpoint.setVisibility(View.GONE);
	}

	public void showRedpoint(boolean canShow) {
		if (canShow)
			redpoint.setVisibility(View.VISIBLE);
		else
			redpoint.setVisibility(View.GONE);
	}

}
