/*
 * Lists projects from ProjectBaseModel items as cards with a name, a stage status badge, a status,
 * the area, the block name, the address and a house image. The isComplete flag, fixed at
 * construction, hides the stage badge on every holder for the history list; otherwise the badge is
 * red for finished projects and blue for the rest. onCreateViewHolder sets mContext before
 * building the holder, because the holder constructor already reads colours through it. Each card
 * click passes the current position and model to the inherited mListener.
 */
package com.teltedor.buildmanager.view.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.model.ProjectBaseModel;
import com.brasavik.common.framework.TitleBarViews;
import com.brasavik.common.util.ScreenUtil;
import com.brasavik.common.util.SystemUtils;
import com.brasavik.common.view.BaseAdapter;

import java.util.List;

/**
 * 项目列表/历史项目 Adapter
 */

public class HomeAdapter extends BaseAdapter<ProjectBaseModel> {

    /**
     * true:历史项目
     */
    private boolean isComplete;


    public HomeAdapter(List<ProjectBaseModel> mList, boolean isComplete) {
        super(mList);
        this.isComplete = isComplete;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only ProjectViewHolder instances are created, so the check just guards the cast.
        if (holder instanceof ProjectViewHolder) {
            final ProjectViewHolder viewHolder = (ProjectViewHolder) holder;
            final ProjectBaseModel model = mList.get(position);
            viewHolder.tvProjectName.setText(model.getSiteName());
            // Both branches show the same stage status name; only the badge colours differ.
            if (model.isFinished()) {
                viewHolder.tvState.setText(model.getStageStatusName());
                TitleBarViews.setBackgroundColor(viewHolder.tvState,
                        SystemUtils.getColor(mContext, R.color.project_circle_bg_red));
                TitleBarViews.setBorder(viewHolder.tvState,0,SystemUtils.getColor(mContext,R.color.project_circle_bg_red));
            } else {
                viewHolder.tvState.setText(model.getStageStatusName());
                TitleBarViews.setBackgroundColor(viewHolder.tvState,
                        SystemUtils.getColor(mContext, R.color.project_circle_bg_blue));
                TitleBarViews.setBorder(viewHolder.tvState,0,SystemUtils.getColor(mContext,R.color.project_circle_bg_blue));
            }
            viewHolder.tvProjectState.setText(model.getStatusName());
            // An area of exactly 0 hides the field; any other value is formatted into the
            // home_area string.
            if (model.getArea() == 0) {
                viewHolder.tvArea.setVisibility(View.GONE);
            } else {
                viewHolder.tvArea.setVisibility(View.VISIBLE);
                viewHolder.tvArea.setText(String.format(SystemUtils.getString(mContext,
                        R.string.home_area), model.getArea()));
            }
            // An empty or null block name shows the home_apartment_home_empty string instead.
            if (TextUtils.isEmpty(model.getBlockName())) {
                viewHolder.tvApartment.setText(R.string.home_apartment_home_empty);
            } else {
                viewHolder.tvApartment.setText(model.getBlockName() + "");
            }
            viewHolder.tvAddress.setText(model.getAddress() + "");
            final String imgUrl = model.getHouseImage();
            // The url is stored on the view so the target below can tell whether this row has
            // since been rebound to another url.
            viewHolder.imgIcon.setTag(R.id.img_icon, imgUrl);

            // only show the image if the view still belongs to this url
            BitmapImageViewTarget target = new BitmapImageViewTarget(viewHolder.imgIcon) {
                // A drawable is applied only when the view's tag equals this bind's url, and two
                // nulls count as equal. If the row was rebound to another url in the meantime, the
                // drawable is dropped.
                @Override
                public void setDrawable(Drawable drawable) {
                    Object object = getView().getTag(R.id.img_icon);
                    if ((imgUrl == null && object == null) || (imgUrl != null && object != null && imgUrl.equals(object))) {
                        super.setDrawable(drawable);
                    }
                }
            };
            Glide.with(mContext).load(model.getHouseImage()).asBitmap().placeholder(R.mipmap.default_img)
                    .error(R.mipmap.default_img).centerCrop().into(target);

            // The row was inflated with a null root, so the full width, the 113dp height and the
            // margins are set here. The margins are raw pixels, not dp, so 16 and 12 do not scale
            // with screen density.
            RecyclerView.LayoutParams lp =
                    new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ScreenUtil.dpToPx(113.0F));
            lp.leftMargin = 16;
            lp.rightMargin = 16;
            lp.topMargin = 12;
            viewHolder.itemView.setLayoutParams(lp);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Must come before the holder constructor, which calls SystemUtils.getColor with mContext.
        mContext=parent.getContext();
        return new ProjectViewHolder(View.inflate(mContext, R.layout.item_home, null));
    }


    class ProjectViewHolder extends RecyclerView.ViewHolder {
        TextView tvProjectState;
        TextView tvState;
        TextView tvProjectName;
        TextView tvArea;
        TextView tvApartment;
        TextView tvAddress;
        ImageView imgIcon;

        public ProjectViewHolder(View view) {
            super(view);
            tvProjectState = (TextView) view.findViewById(R.id.tv_project_state);
            // The border width 1, the radius 6 and the white background are applied once per
            // holder, not on each bind, since they never depend on the model.
            TitleBarViews.setBorder(tvProjectState, 1,
                    SystemUtils.getColor(mContext, R.color.gen_color_divider));
            TitleBarViews.setCornerRadius(tvProjectState, 6);
            TitleBarViews.setBackgroundColor(tvProjectState,
                    SystemUtils.getColor(mContext, android.R.color.white));
            tvState = (TextView) view.findViewById(R.id.tv_state);
            // isComplete is checked once per holder at creation, and bind never changes the
            // badge's visibility afterwards.
            if (isComplete) {
                tvState.setVisibility(View.GONE);
            } else {
                TitleBarViews.setCornerRadii(tvState, 0, 0, 12, 12, 0, 0, 12, 12);
                tvState.setVisibility(View.VISIBLE);
            }
            tvProjectName = (TextView) view.findViewById(R.id.tv_project_name);
            tvArea = (TextView) view.findViewById(R.id.tv_area);
            tvApartment = (TextView) view.findViewById(R.id.tv_apartment);
            tvAddress = (TextView) view.findViewById(R.id.tv_address);
            imgIcon = (ImageView) view.findViewById(R.id.img_icon);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(v, getLayoutPosition(),
                                mList.get(getLayoutPosition()));
                    }
                }
            });
        }
    }
}
