/*
 * Binds a list of square post entities to list rows and sends favor toggles to a remote endpoint.
 * getView inflates or reuses a row, caches its child views in a ViewHolder, and fills the row in
 * one of two modes chosen by the exList flag, which setExlist turns on. Listeners shared by all
 * rows read the row position or the creator id back from the clicked view's tag. The favor
 * listener posts a praise request and, on a matching result code, flips the entity's favor state
 * and count, then calls notifyDataSetChanged so the rows redraw.
 */
package com.velrorix.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.im.basemng.LoginManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.velrorix.DB.sp.ConfigurationSp;
import com.velrorix.JsonBean.SquareListJsonBean;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.customview.NotiHeadImage;
import com.velrorix.utils.DateUtil;
import com.velrorix.utils.DialogHelper;
import com.velrorix.utils.ImageLoaderUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SquareListAdapter extends BaseAdapter {
    /**
     * Held by reference, so changes to the caller's list or its entities show up on the next
     * redraw; may be null, which getCount reports as zero rows.
     */
    private List<SquareListJsonBean.SquareListEntity> squareList;
    private Context context;
    private ImageLoader imageLoader;
    private Drawable dMan;
    private Drawable dWoman;
    /**
     * Off by default; setExlist turns it on, and nothing here turns it back off.
     */
    private boolean exList = false;
    /**
     * Never assigned in this class, so it stays null unless set elsewhere; every read is
     * null-checked.
     */
    private ConfigurationSp mSp;
    /**
     * One listener shared by every row; the row position comes from the tag set in getView, so it
     * reads whichever entity sits at that index when the click happens.
     */
    private View.OnClickListener mFavorClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                // The tag is stored as an int position and autoboxed, so the Integer cast matches
                // it.
                SquareListJsonBean.SquareListEntity entity = squareList.get((Integer) v.getTag());
                if (entity != null) {
                    PraiseSquareResource(entity);
                }
            }
        }
    };

    /**
     * The tag holds the creator id set in getView; it is only set on rows shown in exList mode.
     */
    private View.OnClickListener mAddClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                String id = v.getTag().toString();
                // With mSp null the dialog always opens; otherwise it opens only when the id is
                // already in the apply list.
                if (mSp == null || mSp.containApplyList(id)) {
                    DialogHelper.showAddFriendDialog(context, Integer.valueOf(id));
                }

            }
        }
    };

    public SquareListAdapter(final Context context, List<SquareListJsonBean.SquareListEntity> squareList) {
        this.squareList = squareList;
        this.context = context;
        imageLoader = ImageLoaderUtil.getImageLoaderInstance();
    }

    /**
     * Must run before rows are drawn in exList mode, since that branch hands dMan or dWoman to the
     * username label.
     */
    public void setExlist() {
        exList = true;
        dMan = context.getResources().getDrawable(R.drawable.home_man_icon);
        // setCompoundDrawables draws with the drawable's existing bounds, so they are set here to
        // the intrinsic minimum size.
        dMan.setBounds(0, 0, dMan.getMinimumWidth(), dMan.getMinimumHeight());
        dWoman = context.getResources().getDrawable(R.drawable.home_woman_icon);
        dWoman.setBounds(0, 0, dWoman.getMinimumWidth(), dWoman.getMinimumHeight());
    }

    @Override
    public int getCount() {
        return squareList == null ? 0 : squareList.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this does not guard against a null list.
        return squareList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Rows are recycled, so every view touched below must be reset for each position and not
        // only on first inflate.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_square_list_item_zz, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SquareListJsonBean.SquareListEntity entity = squareList.get(position);
        holder.vHeadIv.loadImage(entity.getCreator().getPortrait());
        holder.vUsernameTv.setText(entity.getCreator().getNickName());
        String timeStr = entity.getCreateTime();
        // The create time arrives as a numeric string, is parsed to int and formatted by DateUtil;
        // a non-numeric value throws NumberFormatException here.
        String createTime = DateUtil.getDateWithOutYear(Integer.parseInt(timeStr));
        holder.vTimeTv.setText(createTime);
        holder.vFaveTv.setText(entity.getFavorCount());
        holder.iFavor.setSelected(entity.getIsFavor());
        // Re-tagged on every bind so a recycled row reports its current position, not the one it
        // was first built for.
        holder.lFavor.setTag(position);
        holder.lFavor.setOnClickListener(mFavorClick);
        holder.vCommentNumTv.setText(entity.getCommentCount());
        holder.vContentTv.setText(entity.getContent());
        if (exList) {
            holder.vTitleTv.setVisibility(View.GONE);
            holder.vContentTv.setTextColor(Color.parseColor("#222222"));
            holder.vContentTv.setMaxLines(4);
            if (entity.getCreator().isFriend()) {
                holder.iAdd.setVisibility(View.GONE);
            } else {
                holder.iAdd.setVisibility(View.VISIBLE);
                // Tagged only when the add icon is visible; a friend's row hides the icon instead.
                holder.iAdd.setTag(entity.getCreator().getId());
                if (mSp != null && mSp.containApplyList(entity.getCreator().getId())) {
                    holder.iAdd.setImageResource(R.drawable.ic_item_waiting);
                } else {
                    holder.iAdd.setImageResource(R.drawable.ic_item_add);
                }
                holder.iAdd.setOnClickListener(mAddClick);
            }
            holder.vUsernameTv.setCompoundDrawables(null, null, entity.getCreator().isBoy() ? dMan : dWoman, null);

        } else {
            holder.vTitleTv.setText(entity.getTitle());
            // All three thumbnails are first reset to INVISIBLE so a recycled row does not keep
            // images from an earlier post.
            holder.vPicsLl.getChildAt(0).setVisibility(View.INVISIBLE);
            holder.vPicsLl.getChildAt(1).setVisibility(View.INVISIBLE);
            holder.vPicsLl.getChildAt(2).setVisibility(View.INVISIBLE);
            List<String> imags = entity.getImages();
            if (imags == null || imags.size() <= 0) {
                holder.vPicsLl.getChildAt(0).setVisibility(View.GONE);
                holder.vPicsLl.getChildAt(1).setVisibility(View.GONE);
                holder.vPicsLl.getChildAt(2).setVisibility(View.GONE);
            } else {
                // Shows up to three thumbnails; the cases fall through on purpose
                switch (imags.size()) {
                    // Example: with two images the switch enters case 2, loads index 1 then index
                    // 0, and slot 2 stays INVISIBLE; with five images, default loads indexes 2, 1
                    // and 0 and the rest are ignored.
                    default:
                        imageLoader.displayImage(imags.get(2) + "!58X58", (ImageView) holder.vPicsLl.getChildAt(2));
                        holder.vPicsLl.getChildAt(2).setVisibility(View.VISIBLE);
                    case 2:
                        imageLoader.displayImage(imags.get(1) + "!58X58", (ImageView) holder.vPicsLl.getChildAt(1));
                        holder.vPicsLl.getChildAt(1).setVisibility(View.VISIBLE);
                    case 1:
                        imageLoader.displayImage(imags.get(0) + "!58X58", (ImageView) holder.vPicsLl.getChildAt(0));
                        holder.vPicsLl.getChildAt(0).setVisibility(View.VISIBLE);
                }
            }
            holder.iPriority.setVisibility(entity.getIsPriority() ? View.VISIBLE : View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Caches the row's child lookups so findViewById runs once per inflated row rather than on
     * every bind.
     */
    static class ViewHolder {
        NotiHeadImage vHeadIv;
        TextView vUsernameTv;
        TextView vTimeTv;
        TextView vFaveTv;
        TextView vCommentNumTv;
        TextView vTitleTv;
        TextView vContentTv;
        LinearLayout vPicsLl;
        ImageView iFavor;
        ImageView iAdd;
        ImageView iPriority;
        View lFavor;

        public ViewHolder(View view) {
            vHeadIv = (NotiHeadImage) view.findViewById(R.id.iv_square_item_head_img);
            vUsernameTv = (TextView) view.findViewById(R.id.tv_square_item_username);
            vTimeTv = (TextView) view.findViewById(R.id.tv_square_item_time);
            vFaveTv = (TextView) view.findViewById(R.id.tv_square_item_fave_num);
            vCommentNumTv = (TextView) view.findViewById(R.id.tv_square_item_comment_num);
            vTitleTv = (TextView) view.findViewById(R.id.tv_square_item_title);
            vContentTv = (TextView) view.findViewById(R.id.tv_square_item_content);
            vPicsLl = (LinearLayout) view.findViewById(R.id.ll_square_item_pics);
            iFavor = (ImageView) view.findViewById(R.id.iv_topic_fave);
            iAdd = (ImageView) view.findViewById(R.id.iv_square_item_add_friend);
            iPriority = (ImageView) view.findViewById(R.id.iv_square_item_priorty);
            lFavor = view.findViewById(R.id.ll_topic_fave);
        }
    }

    /**
     * Sends the toggle for the entity's current state: operation "0" when it is already favored,
     * "1" when not; local state changes only after the server replies.
     */
    private void PraiseSquareResource(final SquareListJsonBean.SquareListEntity entity) {
        String url = "https://square-api.example/api/v3/topic/praise";
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", LoginManager.getInstance().getLoginUid(context));
        params.addParams("token", "110");
        params.addParams("resourceID", entity.getTopicID());
        params.addParams("resourceType", "0");
        if (entity.getIsFavor()) {
            params.addParams("operation", "0");
        } else {
            params.addParams("operation", "1");
        }
        OkHttpClientManager.postAsy(url, params.getParams(), new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                // On a network failure only a toast is shown and the entity is left unchanged.
                Toast.makeText(context, context.getResources().getString(R.string.square_favor_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    // Only a result of "100" updates local state; any other code leaves the row as
                    // it was.
                    if (jo.getString("result").equals("100")) {
                        // Example: favored with count "7" becomes not favored with count "6"; not
                        // favored with "7" becomes favored with "8".
                        int favorCount = Integer.valueOf(entity.getFavorCount());
                        if (entity.getIsFavor()) {
                            entity.setIsFavor("0");
                            entity.setFavorCount("" + (favorCount - 1));
                        } else {
                            entity.setIsFavor("1");
                            entity.setFavorCount("" + (favorCount + 1));
                        }
                        // Redraws all rows so the new count and the selected state of the favor
                        // icon appear.
                        notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

}
