/*
 * Lists the families of the user whose id arrives in the "UID" intent extra, and opens a family's
 * details or data screen when a row is tapped. onCreate binds the views and runs initRes, which
 * reads the user id and attaches the adapter, then requests the list. The request callbacks fill
 * mlist and post message 0 or 1 to mHandler, which makes the view updates on the thread that
 * created the activity. mlist is the one list shared by the adapter, the handler and the removal
 * paths. Families are dropped from it when an EventBus delete notice arrives or when a launched
 * screen returns a family id.
 */
package com.velrorix.ui.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.im.apiutils.ClientManager;
import com.im.basemng.ConversationManager;
import com.im.basemng.LoginManager;
import com.im.entity.EnResultFamily;
import com.im.entity.YxConversation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.config.IntentConstant;
import com.velrorix.imservice.event.FamilyNoticeEvent;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.ui.activity.other.FamilyDetailsActivity;
import com.velrorix.ui.helper.DrawableCache;
import com.velrorix.ui.widget.RoundImage;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.ImageLoaderUtil;
import com.velrorix.utils.UMUtils;

import de.greenrobot.event.EventBus;

import io.rong.imlib.model.Conversation;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HisFamilyE extends TTBaseActivity {

    @InjectView(R.id.hisFamilyView)
    ListView listView;
    @InjectView(R.id.no_family)
    TextView tv_nofamily;

    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    private MyAdapter myAdapter;
    private String userID;
    private List<EnResultFamily.FamilyInfo> mlist = new ArrayList<>();

    /**
     * The Handler is created as an activity field, so it is bound to the main thread's looper and
     * network callbacks can post to it from any thread. Message 0 means the list loaded, possibly
     * empty, and message 1 means the request failed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // An empty list shows the placeholder text in place of the ListView; otherwise
                    // the adapter is refreshed. In both cases the loading spinner is hidden.
                    if ((mlist.isEmpty())) {
                        tv_nofamily.setVisibility(View.VISIBLE);
                        tv_nofamily.setText("暂无家族");
                        listView.setVisibility(View.GONE);
                    } else {
                        tv_nofamily.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        myAdapter.notifyDataSetChanged();
                    }
                    findViewById(R.id.pb_default_loading).setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    Toast.makeText(getApplicationContext(), "请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!super.isNeedRestart()) {
            View view = getLayoutInflater().inflate(R.layout.tt_activity_hisfamily, topContentView);
            // Injection must come before initRes, which uses listView and tv_nofamily.
            ButterKnife.inject(this, view);
            initRes();
            // getFamilyList builds its URL from userID, which initRes sets, so this call must stay
            // after initRes.
            getFamilyList();
            // Once registered, the activity gets delete notices in onEventMainThread on the main
            // thread until onDestroy unregisters it.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only TYPE_DELETE is handled: the family whose id equals the event's uid is removed and the
     * list is redrawn.
     */
    public void onEventMainThread(FamilyNoticeEvent familyNoticeEvent) {
        switch (familyNoticeEvent.eventType) {
            case TYPE_DELETE:
                if (mlist != null) {
                    for (EnResultFamily.FamilyInfo familyInfo : mlist) {
                        if (familyInfo.getId().equals(familyNoticeEvent.uid)) {
                            mlist.remove(familyInfo);
                            myAdapter.notifyDataSetChanged();
                            // Leaving the loop right after remove avoids the
                            // ConcurrentModificationException the for-each iterator would throw on
                            // its next step.
                            break;
                        }
                    }
                }
                break;
        }
    }

    private void initRes() {

        setTitle("家族");
        imageLoader = ImageLoaderUtil.getImageLoaderInstance();
        // This placeholder drawable backs the portrait options the adapter uses while an image
        // loads.
        Drawable defaultImage = DrawableCache.getInstance(getApplicationContext()).getDrawable(2);
        imageOptions = ImageLoaderUtil.getOptions(defaultImage);
        topLeftBtn.setVisibility(View.VISIBLE);
        userID = getIntent().getStringExtra("UID");
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);
        topLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click event key differs depending on whether the listed families belong to
                // the logged-in user or to someone else.
                String uid = LoginManager.getInstance().getLoginUid(getApplicationContext());
                if (TextUtils.equals(uid, userID)) {
                    UMUtils.markClickEvent(HisFamilyE.this, "8_family_card");
                } else {
                    UMUtils.markClickEvent(HisFamilyE.this, "9_famliy_2");
                }
                // Members open FamilyDetailsActivity through openSelfWithResult, keyed by "2_"
                // plus the family id; non-members open the family data screen as TYPE_NOT_MEMBER.
                if (mlist.get(position).isMember()) {
                    String sesionKey = "2_" + mlist.get(position).getId();
                    FamilyDetailsActivity.openSelfWithResult(HisFamilyE.this, sesionKey, FamilyDetailsActivity.FAMILY_INFO_FROM_OTHER, 0);
                } else {
                    IMUIHelper.openFamilyDataActivity(HisFamilyE.this, IntentConstant.FamilyDataActivityType.TYPE_NOT_MEMBER, mlist.get(position).getId(), 0);
                }
            }
        });
        // mlist is still empty at this point, so the placeholder shows until the handler gets
        // message 0 with data.
        if (mlist == null || mlist.size() == 0) {
            tv_nofamily.setVisibility(View.VISIBLE);
            tv_nofamily.setText("暂无家族");
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code 0, RESULT_OK and a "family" extra removes that family from
        // the list and also removes its group conversation from ConversationManager. Any other
        // result is ignored.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            String familyId = data.getStringExtra("family");
            for (EnResultFamily.FamilyInfo familyInfo : mlist) {
                if (familyInfo.getId().equals(familyId)) {
                    mlist.remove(familyInfo);
                    myAdapter.notifyDataSetChanged();
                    ConversationManager.getInstance().removeConversation(YxConversation.obtain(Conversation.ConversationType.GROUP, familyId, ""));
                    break;
                }
            }
        }
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public Object getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, so an id does not stay with a family once rows are
            // removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                // Rows are inflated once and then reused through convertView, and the ViewHolder
                // is stored as the tag so findViewById runs only on first inflation.
                convertView = getLayoutInflater().inflate(R.layout.item_listview_hisfamilye, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_name.setText(mlist.get(position).getTitle());
            // An image load starts only for a non-empty portrait URL, using the placeholder
            // options built in initRes.
            if (!TextUtils.isEmpty(mlist.get(position).getPortrait())) {
                imageLoader.displayImage(mlist.get(position).getPortrait(), viewHolder.iv_family, imageOptions);
            }
            return convertView;
        }

        class ViewHolder {
            TextView tv_name;
            RoundImage iv_family;

            public ViewHolder(View view) {
                tv_name = (TextView) view.findViewById(R.id.tv_name_hisfamilye_adapter);
                iv_family = (RoundImage) view.findViewById(R.id.iv_cover_hisfamilye_adapter);
            }
        }
    }

    private void getFamilyList() {
        ClientManager.getInstance().get("http://star.rp-app.example/api/v3/family/myList?uid=" + userID, new ClientManager.ClientResponse<EnResultFamily>() {
            @Override
            public Type getType() {
                return EnResultFamily.class;
            }

            @Override
            public void onSucess(EnResultFamily entity) {
                // A null entity or a result that is not OK is treated as a failure and posts
                // message 1.
                if (entity == null || !entity.isResultOk()) {
                    mHandler.sendEmptyMessage(1);
                } else {
                    // mlist is replaced only when the server sends a non-empty list. An empty or
                    // missing list leaves mlist as it was, and message 0 then shows the
                    // placeholder if it is still empty.
                    if (entity.famliylist != null && !entity.famliylist.isEmpty()) {
                        mlist.clear();
                        mlist.addAll(entity.famliylist);
                    }
                    mHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onError(int errorno, String errmsg) {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onFailed(Request request, IOException e) {
                mHandler.sendEmptyMessage(1);
            }
        });
    }
}
