/*
 * Shows one page of custom stickers in a grid. Each cell shows an expression's label and, on tap,
 * passes its content to whichever input view built the adapter. On the last page, one extra cell
 * after the data shows an add icon and opens AddDoActivity. Exactly one of mFaceInputView and
 * mAuthChatInputView is set, chosen by the public constructor used.
 */
package com.velrorix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrorix.DB.entity.ExpressionEntity;
import com.velrorix.R;
import com.velrorix.newdevelop.customview.AuthChatInputView;
import com.velrorix.ui.activity.AddDoActivity;
import com.velrorix.ui.widget.FaceInputView;

import java.util.List;

/**
 * 贴图（自定义表情）的一页：点击把表情内容加进输入框；最后一页末尾多一格“添加”，进入添加表情
 */
public class BiaoqingGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private FaceInputView mFaceInputView;
    private AuthChatInputView mAuthChatInputView;
    private List<ExpressionEntity> mList;
    private boolean mIsLastPager;

    /**
     * Both public constructors go through the private one and then set their own input view,
     * leaving the other one null.
     */
    public BiaoqingGridViewAdapter(FaceInputView faceInputView, Context ctx, List<ExpressionEntity> list, boolean isLastPager) {
        this(ctx, list, isLastPager);
        mFaceInputView = faceInputView;
    }

    public BiaoqingGridViewAdapter(AuthChatInputView authChatInputView, Context ctx, List<ExpressionEntity> list, boolean isLastPager) {
        this(ctx, list, isLastPager);
        mAuthChatInputView = authChatInputView;
    }

    private BiaoqingGridViewAdapter(Context ctx, List<ExpressionEntity> list, boolean isLastPager) {
        mContext = ctx;
        mList = list;
        mIsLastPager = isLastPager;
    }

    @Override
    public int getCount() {
        // The last page has one more cell than entries: 8 stickers give 9 cells, and cell 8 is the
        // add button.
        return mIsLastPager ? mList.size() + 1 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no entry behind it, so it yields null.
        return position < mList.size() ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are reused through the tag holder. A reused view may have been the add cell, so
        // each branch below sets both visibilities and its own click listener.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_keyboard_grid_items, null);
            holder.text = (TextView) convertView.findViewById(R.id.tv_grid_item_face);
            holder.image = (ImageView) convertView.findViewById(R.id.tv_grid_item_emo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (position < mList.size()) {
            final ExpressionEntity expression = mList.get(position);
            holder.text.setText(expression.getLabel());
            holder.text.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.GONE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null mFaceInputView means the adapter was built for AuthChatInputView, so
                    // the content is sent there instead.
                    if (mFaceInputView != null) {
                        mFaceInputView.addBiaoqing(expression.getContent());
                    } else {
                        mAuthChatInputView.addCoverData(expression.getContent());
                    }
                }
            });
        } else {
            holder.text.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setImageResource(R.drawable.ic_item_add);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, AddDoActivity.class));
                }
            });
        }
        return convertView;
    }

    class ViewHolder {
        TextView text;
        ImageView image;
    }
}
