/*
 * Shows square notifications in a RecyclerView, one row per SquareNoticeEntity, with the sender's
 * portrait, name, time, topic title and an action label built from the notice's type and topic
 * type. Unread rows get a different background from read rows. Tapping a row marks it read in
 * memory and through DataManager, opens the matching comment screen, then redraws the whole list.
 * Tapping the portrait opens the sender's profile. Long presses are handled by the adapter itself:
 * it reads the entity that onBindViewHolder stored as the row's tag and passes it to an optional
 * listener.
 */
package com.velrorix.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.velrorix.DB.entity.SquareNoticeEntity;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.DataManager;
import com.velrorix.imservice.manager.http.SquareCommentManager;
import com.velrorix.ui.activity.square.SquareCommentActivity;
import com.velrorix.ui.customview.CustomHeadImage;
import com.velrorix.utils.DateUtil;
import com.velrorix.utils.IMUIHelper;

import java.util.List;

/**
 * 漫聊广场:通知条目
 */

public class SquareNoticeListAdapter extends RecyclerView.Adapter<SquareNoticeListAdapter.ViewHolder> implements View.OnLongClickListener{

    /**
     * Callback for long presses; it gets the pressed row view and the entity last bound to that
     * row.
     */
    public interface OnRecyclerViewItemLongClickListener {
        public void onItemLongClick(View view, SquareNoticeEntity entity);
    }

    /**
     * Caches the row's child views so each bind skips findViewById.
     */
    static class ViewHolder extends UltimateRecyclerviewViewHolder{
        RelativeLayout rootView;
        CustomHeadImage iv_portrait;
        TextView tv_name, tv_time, tv_type, tv_title;

        ViewHolder(View itemView) {
            super(itemView);
            rootView = (RelativeLayout) itemView.findViewById(R.id.rootView);
            iv_portrait = (CustomHeadImage) itemView.findViewById(R.id.iv_portrait);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_type = (TextView) itemView.findViewById(R.id.tv_type);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * Stays null until setOnItemLongClickListener is called; until then onLongClick returns false
     * and the press is not consumed.
     */
    private OnRecyclerViewItemLongClickListener longClickListener = null;
    private Context ctx;
    private List<SquareNoticeEntity> entities;

    public SquareNoticeListAdapter(Context context, List<SquareNoticeEntity> entities) {
        ctx = context;
        // The caller's list is kept by reference, so changes to it appear only after a notify
        // call.
        this.entities = entities;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_square_notice_list_item, parent, false);
        // Set once per created view, not once per bind; this still works because onLongClick reads
        // the entity from the tag at press time, and every bind replaces that tag.
        view.setOnLongClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SquareNoticeEntity entity = entities.get(position);
        // Read rows are white; unread rows use the background_dialog color, so the unread state is
        // visible.
        if (entity.getIsRead()) {
            holder.rootView.setBackgroundColor(ctx.getResources().getColor(R.color.white));
        } else {
            holder.rootView.setBackgroundColor(ctx.getResources().getColor(R.color.background_dialog));
        }
        holder.tv_name.setText(entity.getName());
        // The datetime string must be a plain integer, because Integer.valueOf throws
        // NumberFormatException on anything else.
        holder.tv_time.setText(DateUtil.getDateWithOutYear(Integer.valueOf(entity.getDatetime())));
        holder.tv_title.setText(entity.getTopicName());
        holder.iv_portrait.loadImage(entity.getPortrait());
        holder.tv_type.setText(getCommentType(entity));

        // Listeners are rebuilt on every bind so that each one captures the entity now shown at
        // this position, not the one from a recycled row.
        holder.iv_portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IMUIHelper.openUserInfo(ctx, entity.getUid());
            }
        });
        holder.rootView.setOnClickListener(new View.OnClickListener() {//通知条目点击
            @Override
            public void onClick(View v) {
                // The flag is changed in memory before the refresh, so the row redraws with the
                // white read background.
                entity.setIsRead("1");
                DataManager.getInstance().setSquareNoticeEntityIsRead(entity);//通知为读情况

                openRelateActivity(entity);//打开相关作品、话题、或评论

                // A full refresh redraws every row, not just the tapped one.
                notifyDataSetChanged();//刷新UI
            }
        });
        // onLongClick reads this tag.
        holder.rootView.setTag(entity);
    }

    /**
     * Picks the label from type ("0" for a comment on the user's own post, "1" for a reply to the
     * user's comment) and from topicType 0, 1 or 2. For example, type "0" with topicType "2" gives
     * the topic label. Any other pair gives an empty string, and a non-numeric topicType throws.
     */
    private String getCommentType(SquareNoticeEntity entity) {
        String commentType = "";

        if (entity.getType().equals("0")) {//楼主评论类型
            switch (Integer.valueOf(entity.getTopicType())) {
                case 0://漫版戏评论
                    commentType = "评论了你的剧";
                    break;
                case 1://自戏评论
                    commentType = "评论了你的自戏";
                    break;
                case 2://话题评论
                    commentType = "评论了你的话题";
                    break;
            }
        } else if (entity.getType().equals("1")) {//跟帖类型
            switch (Integer.valueOf(entity.getTopicType())) {
                case 0://漫版戏评论
                    commentType = "评论了你在该剧下的评论";
                    break;
                case 1://自戏评论
                    commentType = "评论了你在该自戏下的评论";
                    break;
                case 2://话题评论
                    commentType = "评论了你在该话题下的评论";
                    break;
            }
        }
        return commentType;
    }

    /**
     * Uses the same branching as getCommentType. Type "0" opens SquareCommentActivity and type "1"
     * opens the reply-floor screen through IMUIHelper. topicType 0 and 1 both use FLOOR_TYPE_STORY
     * and set the manager's story flag to true; topicType 2 uses FLOOR_TYPE_TOPIC and sets it to
     * false. Unmatched pairs open nothing.
     */
    private void openRelateActivity(SquareNoticeEntity entity) {
        if (entity.getType().equals("0")) {//楼主评论类型
            switch (Integer.valueOf(entity.getTopicType())) {
                case 0://漫版戏评论
                    SquareCommentActivity.openSelf(ctx, SquareCommentActivity.SquareCommentType.FLOOR_TYPE_STORY, entity.getTopicId(), entity.getCommentId());
                    SquareCommentManager.getInstance().setIsStory(true);
                    break;
                case 1://自戏评论
                    SquareCommentActivity.openSelf(ctx, SquareCommentActivity.SquareCommentType.FLOOR_TYPE_STORY, entity.getTopicId(), entity.getCommentId());
                    SquareCommentManager.getInstance().setIsStory(true);
                    break;
                case 2://话题评论
                    SquareCommentActivity.openSelf(ctx, SquareCommentActivity.SquareCommentType.FLOOR_TYPE_TOPIC, entity.getTopicId(), entity.getCommentId());
                    SquareCommentManager.getInstance().setIsStory(false);
                    break;
            }
        } else if (entity.getType().equals("1")) {//跟帖类型
            switch (Integer.valueOf(entity.getTopicType())) {
                case 0://漫版戏评论
                    IMUIHelper.openResponseFloorActivity(ctx, SquareCommentActivity.SquareCommentType.FLOOR_TYPE_STORY, entity.getTopicId(), entity.getCommentId());
                    SquareCommentManager.getInstance().setIsStory(true);
                    break;
                case 1://自戏评论
                    IMUIHelper.openResponseFloorActivity(ctx, SquareCommentActivity.SquareCommentType.FLOOR_TYPE_STORY, entity.getTopicId(), entity.getCommentId());
                    SquareCommentManager.getInstance().setIsStory(true);
                    break;
                case 2://话题评论
                    IMUIHelper.openResponseFloorActivity(ctx, SquareCommentActivity.SquareCommentType.FLOOR_TYPE_TOPIC, entity.getTopicId(), entity.getCommentId());
                    SquareCommentManager.getInstance().setIsStory(false);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list counts as zero rows, so a null list never reaches size().
        return entities != null && !entities.isEmpty() ? entities.size() : 0;
    }

    @Override
    public boolean onLongClick(View view) {
        if (longClickListener != null) {
            longClickListener.onItemLongClick(view, (SquareNoticeEntity)view.getTag());
            return true;
        }
        return false;
    }

    public void setOnItemLongClickListener(OnRecyclerViewItemLongClickListener listener) {
        longClickListener = listener;
    }
}
