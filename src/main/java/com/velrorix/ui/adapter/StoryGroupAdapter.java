/*
 * Fills a grid of story group members. When showAddTag is set, two control cells follow the
 * members: an invite cell and a cell that turns delete mode on and off. In delete mode, every
 * member except the group creator shows a delete badge. Tapping a badge sends a kick request, and
 * the result goes to a registered Handler. The caller then calls kickMember to drop the member
 * from the list, or removeKickMember to clear the pending request. mKickMember holds the member
 * being kicked and blocks a second request while it is set.
 */
package com.velrorix.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.im.apiutils.ClientManager;
import com.im.basemng.LoginManager;
import com.im.entity.EnResultBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.velrorix.JsonBean.Members;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.helper.DrawableCache;
import com.velrorix.ui.widget.RoundImage;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.ImageLoaderUtil;
import com.velrorix.utils.T;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class StoryGroupAdapter extends BaseAdapter {
    private Context context;
    private List<Members> memberslist;
    private String storyid;
    private String groupid ,isplay;
    /**
     * removeState set to true means delete badges are shown. toggleDeleteIcon flips it, and
     * setMemberslist always clears it.
     */
    private boolean showAddTag = false,removeState;
    private String shenheId;
    private String currentSessionKey;
    /**
     * The role icon appears only when this is positive, so -1 means no member is marked as
     * creator.
     */
    private int groupCreatorId = -1;
    private Handler mKickListener;
    /**
     * While this is non-null, requestKickMember ignores new taps. On success it stays set until
     * kickMember or removeKickMember clears it.
     */
    private Members mKickMember;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public StoryGroupAdapter(Context c, List<Members> memberslist,
                             String storyid,String groupid,Boolean showAddTag,String isplay,String shenheId,int groupCreatorId) {
        context = c;
        this.memberslist = memberslist;
        this.storyid = storyid;
        this.groupid=groupid;
        this.showAddTag = showAddTag;
        this.isplay = isplay;
        this.shenheId = shenheId;
        this.groupCreatorId = groupCreatorId;
        // One loader and one set of display options serve every cell.
        imageLoader = ImageLoaderUtil.getImageLoaderInstance();
        options = ImageLoaderUtil
                .getOptions(DrawableCache.getInstance(
                        c.getApplicationContext()).getDrawable(1));
    }
    /**
     * A new member list also ends delete mode, so no badges stay visible over the new data.
     */
    public void setMemberslist(List<Members> memberslist) {
        this.memberslist = memberslist;
        if (removeState) {
            removeState = false;
        }
        notifyDataSetChanged();
    }

    public void addKickListener(Handler listener) {
        mKickListener = listener;
    }

    /**
     * A null list gives 0 cells even with showAddTag. Example: 5 members with showAddTag gives 7
     * cells, where position 5 is the invite cell and position 6 is the delete toggle.
     */
    public int getCount() {
        int count = 0;

        if (null != memberslist) {
            count = memberslist.size();
            if (showAddTag) {
                count += 2;
            }
        }
        return count;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Control cells return null. Without showAddTag, every position maps straight to a member.
     */
    public Object getItem(int position) {
        if(showAddTag) {
            if (position < getCount()-2) {
                return  memberslist.get(position);
            } else {
                return null;
            }
        } else {
            return memberslist.get(position);
        }


    }
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final GroupHolder holder;
        // Views are inflated only when there is no recycled view; a recycled view brings its
        // holder back through its tag.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.tt_group_grid_item, null);
            holder = new GroupHolder();
            holder.imageView = (RoundImage) view
                    .findViewById(R.id.groupUserAvatar);
            holder.name = (TextView) view
                    .findViewById(R.id.tv_item_group_member);
            holder.deleteImg =  view
                    .findViewById(R.id.deleteLayout);
            holder.role = (ImageView) view.findViewById(R.id.grid_item_image_role);
            view.setTag(holder);
        } else {
            holder = (GroupHolder) view.getTag();
        }
        // Member cell. Background, click listener and clickability are reset because a recycled
        // view may last have been a control cell.
        if(position >= 0 && memberslist.size()>position) {
            Members meb = memberslist.get(position);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setBackgroundResource(0);
            holder.imageView.setOnClickListener(null);
            holder.imageView.setClickable(false);
            holder.name.setText(meb.getNickname());
            imageLoader.displayImage(memberslist.get(position).getPortrait(), holder.imageView, options);

            // Member ids are compared as integers, so a non-numeric id throws here.
            if(groupCreatorId > 0 && groupCreatorId == Integer.valueOf(meb.getId())) {
                holder.role.setVisibility(View.VISIBLE);
            } else {
                holder.role.setVisibility(View.INVISIBLE);
            }

            // The creator never gets a delete badge, even in delete mode.
            if(removeState && Integer.valueOf(meb.getId()) != groupCreatorId) {
                holder.deleteImg.setVisibility(View.VISIBLE);
                // The badge's click handler reads the member from this tag.
                holder.deleteImg.setTag(meb);
            } else {
                holder.deleteImg.setVisibility(View.INVISIBLE);
            }

        } else if(position == memberslist.size() && showAddTag){//添加
            holder.role.setVisibility(View.INVISIBLE);
            // The portrait is cleared because a recycled member cell would otherwise show a face
            // behind the add icon.
            holder.imageView.setImageDrawable(null);
            holder.name.setText("");
            holder.imageView.setBackgroundResource(R.drawable.tt_group_manager_add_user);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IMUIHelper.openInvitedGroupMembersActivity(context, groupid, storyid,shenheId);
                }
            });
            holder.deleteImg.setVisibility(View.INVISIBLE);
        }else if (position == memberslist.size()+1 && showAddTag) {//删除
            holder.role.setVisibility(View.INVISIBLE);
            holder.imageView.setImageDrawable(null);
            holder.name.setText("");
            holder.imageView.setBackgroundResource(R.drawable.delete_member);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                toggleDeleteIcon();
                }
            });
            holder.deleteImg.setVisibility(View.INVISIBLE);
        }

        // The handler ignores taps when the badge tag holds no member.
        holder.deleteImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Members meb = (Members) v.getTag();
                if(meb != null) {
                    requestKickMember(meb);
                }
            }
        });
        return view;
    }

    /**
     * Redraws every cell so that all badges appear or disappear together.
     */
    public void toggleDeleteIcon() {
        removeState = !removeState;
        notifyDataSetChanged();
    }

    /**
     * Posts uid, storyId, ids and speak. A result of "1" shows one toast and any other result
     * shows another. Transport errors and unparsable replies do nothing.
     */
    private void SetSpeak(String ids, String speak) {
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", LoginManager.getInstance().getLoginUid(context));
        params.addParams("storyId", storyid);
        params.addParams("ids", ids);
        params.addParams("speak", speak);
        params.addParams("token", "1");

        String url = "http://api.example:10001/SetSpeak";
        OkHttpClientManager.postAsy(url, params.getParams(), new OkHttpClientManager.ResultCallback<String>() {

                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String flag = jsonObject.getString("result");
                            if (flag.equals("1")) {
                                T.show(context.getApplicationContext(), "操作成功！", Toast.LENGTH_SHORT);
                            } else {
                                T.show(context.getApplicationContext(), "添加成功，当用户可能暂无发言权！", Toast.LENGTH_SHORT);
                            }

                        } catch (JSONException e) {
                        }
                    }
                }
        );

    }

    /**
     * Only one kick request runs at a time. A tap that comes while a member is pending is dropped
     * without notice.
     */
    private void requestKickMember(Members member) {
        if (mKickMember == null) {
            mKickMember = member;
            String url = String.format("http://star.example/api/v3/drama/kick?dramaId=%s&uid=%s", storyid, mKickMember.getId());
            ClientManager.getInstance().get(url, new ClientManager.ClientResponse<EnResultBase>() {
                @Override
                public Type getType() {
                    return EnResultBase.class;
                }

                @Override
                public void onSucess(EnResultBase data) {
                    // Sends message 2 when the reply is present and reports success. Otherwise it
                    // sends 3 and leaves mKickMember set.
                    if (mKickListener != null) {
                        if (data == null || !data.isResultOk()) {
                            mKickListener.sendEmptyMessage(3);
                        } else {
                            mKickListener.sendEmptyMessage(2);
                        }
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    // Clearing the pending member on error lets the user tap the badge again to
                    // retry.
                    mKickMember = null;
                    if (mKickListener != null) {
                        mKickListener.sendEmptyMessage(3);
                    }

                }

                @Override
                public void onFailed(Request request, IOException e) {
                    mKickMember = null;
                    if (mKickListener != null) {
                        mKickListener.sendEmptyMessage(3);
                    }

                }
            });
        }
    }

    /**
     * Finds the member whose id equals uid. If uid is empty or matches no one, the member still
     * held from requestKickMember is removed instead. The pending member is cleared afterwards
     * either way.
     */
    public void kickMember(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            for (Members m : memberslist) {
                if (m.getId().equals(uid)) {
                    mKickMember = m;
                    break;
                }
            }
        }
        memberslist.remove(mKickMember);
        notifyDataSetChanged();
        mKickMember = null;
    }

    /**
     * Clears the pending member so the next badge tap can start a new request.
     */
    public void removeKickMember() {
        mKickMember = null;
    }

    /**
     * Holds one grid cell's views, stored as the cell's tag.
     */
    final class GroupHolder {
        RoundImage imageView;
        TextView name;
        ImageView role;
        View deleteImg;
    }

}
