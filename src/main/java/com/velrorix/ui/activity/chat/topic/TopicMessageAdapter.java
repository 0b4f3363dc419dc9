package com.velrorix.ui.activity.chat.topic;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.im.basemng.InfoManager;
import com.im.basemng.LoginManager;
import com.im.entity.YxMessage;
import com.im.entity.YxMessageExtra;
import com.im.widget.ItemsClickInterface;
import com.im.widget.LayoutItemChat;
import com.im.widget.PopChat;
import com.velrorix.DB.entity.InfoConEntity;
import com.velrorix.entity.MemberEntity;
import com.velrorix.newdevelop.customview.TimeRenderViewExtra;
import com.velrorix.ui.activity.home.UserHomePageActivity;
import com.velrorix.ui.activity.other.PreviewTextActivity;
import com.velrorix.utils.Logger;

import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Backs a chat list whose rows are either Integer time bubbles or messages (YxMessage, drawn as the
 * chat screens draw them), held in one list in display order. getItemViewType tells them apart by
 * type, so no other Integer may be added to msgObjectList.
 */
public class TopicMessageAdapter extends BaseAdapter {
    private static final int TYPE_TIME = 0;
    private static final int TYPE_MESSAGE = 1;
    private Logger logger = Logger.getLogger(TopicMessageAdapter.class);
    private Context ctx;
    private String loginId;

    /**
     * Holds Integer time bubbles and messages side by side.
     */
    private ArrayList<Object> msgObjectList = new ArrayList<>();
    private PopChat currentPop;

    private Map<String, MemberEntity> memberEntityMap;
    private boolean isStoryGroup = false;
    private boolean isFamilyGroup = false;
    private String familyGroupId;

    public TopicMessageAdapter(Context ctx) {
        this.ctx = ctx;
        loginId = LoginManager.getInstance().getLoginUid(ctx);
    }

    /**
     * Setting a member map turns on story-group rendering: a member's nickname names the sender.
     */
    public void setMemberEntityMap(Map<String, MemberEntity> memberEntityMap) {
        this.memberEntityMap = memberEntityMap;
        isStoryGroup = true;
    }

    public void setFamilyGroupId(String familyGroupId) {
        this.familyGroupId = familyGroupId;
        isFamilyGroup = true;
    }

    /**
     * Appends a live message at the bottom.
     */
    public void addItem(YxMessage item) {
        // a time bubble goes before the new message when the list ends with a message or is empty
        int created = (int) (item.getSentTime() / 1000);
        // Since the last entry after any addItem is the message just added, nearly every appended
        // message gets its own time bubble. The bubble is skipped only when the list already ends
        // in an Integer.
        if (getCount() > 0) {
            Object lastObject = msgObjectList.get(getCount() - 1);
            if (lastObject instanceof YxMessage) {
                int timeBubble = created;
                msgObjectList.add(timeBubble);
            }
        } else {
            int timeBubble = created;
            msgObjectList.add(timeBubble);
        }
        msgObjectList.add(item);

        logger.d("#messageAdapter#addItem");
        notifyDataSetChanged();
    }

    /**
     * Returns the first message entry, skipping leading time bubbles. This is the oldest message
     * shown, or null when the list holds no message.
     */
    public YxMessage getTopMsgEntity() {
        if (msgObjectList.size() > 0) {
            for (Object entity : msgObjectList) {
                if (entity instanceof YxMessage) {
                    return (YxMessage) entity;
                }
            }
        }
        return null;
    }

    /**
     * Prepends older messages above the current ones. The caller's list is sorted in place.
     */
    public void loadHistoryList(List<YxMessage> historyList) {
        logger.d("#messageAdapter#loadHistoryList");
        if (historyList == null || historyList.size() <= 0) {
            return;
        }

        // Sorted oldest first, so the batch reads top to bottom in time order before it goes in at
        // index 0.
        Collections.sort(historyList, new MessageTimeComparator());

        ArrayList<Object> chatList = new ArrayList<>();
        for (YxMessage entity : historyList) {
            // In history, only text messages get a time bubble. Other types are added without one.
            if (entity.getContent() instanceof TextMessage) {
                int timeBubble = (int) (entity.getSentTime() / 1000);
                chatList.add(timeBubble);
            }

            chatList.add(entity);
        }
        msgObjectList.addAll(0, chatList);
        logger.d("#messageAdapter#addItem");
        notifyDataSetChanged();
    }

    /**
     * Neither clear method notifies the list view. The caller must call notifyDataSetChanged
     * afterwards.
     */
    public void clearObjList() {
        msgObjectList.clear();
    }

    public void hidePopup() {
        if (currentPop != null) {
            currentPop.dismiss();
        }
    }

    public void clearItem() {
        msgObjectList.clear();
    }

    /**
     * Time bubbles and messages are the two row types, so a recycled convertView only reaches rows
     * of its own type.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int pos) {
        return msgObjectList.get(pos) instanceof Integer ? TYPE_TIME : TYPE_MESSAGE;
    }

    @Override
    public int getCount() {
        return msgObjectList == null ? 0 : msgObjectList.size();
    }

    @Override
    public Object getItem(int position) {
        if (position >= getCount() || position < 0) {
            return null;
        }
        return msgObjectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever history is prepended.
        return position;
    }

    private View timeBubbleRender(int position, View convertView, ViewGroup parent) {
        Integer timeBubble = (Integer) msgObjectList.get(position);
        TimeRenderViewExtra timeRenderView;
        if (convertView == null) {
            timeRenderView = TimeRenderViewExtra.inflater(ctx, parent);
        } else {
            timeRenderView = (TimeRenderViewExtra) convertView;
        }
        timeRenderView.setTime(timeBubble);
        timeRenderView.setVisibility(View.VISIBLE);
        return timeRenderView;
    }

    /**
     * The row's listeners are re-bound on every call because the view may be recycled from another
     * row. They capture this row's message.
     */
    private View textMsgRender(final int position, View convertView, final ViewGroup parent) {
        final YxMessage textMessage = (YxMessage) msgObjectList.get(position);
        final InfoConEntity user = InfoManager.getInstance().getConInfo(textMessage.getSenderUserId());
        LayoutItemChat textRenderView;


        if (null == convertView) {
            textRenderView = new LayoutItemChat(ctx);

        } else {
            textRenderView = (LayoutItemChat) convertView;
        }

        textRenderView.setType(YxMessageExtra.TypeMsgContent[5], new ItemsClickInterface() {
            @Override
            public void onTextClick(View view) {
                // 查看全文
                if (textMessage.getContent() instanceof TextMessage) {
                    Intent intent = new Intent(ctx, PreviewTextActivity.class);
                    intent.putExtra("content", ((TextMessage) textMessage.getContent()).getContent());
                    ctx.startActivity(intent);
                }
            }

            @Override
            public void onTextLongClick(View view) {
                PopChat menu = getPopMenu();
                menu.setCurrentMsg(textMessage);
                menu.showAsDropDown(view);
            }

            @Override
            public boolean displayImage(String url, ImageView image) {
                return false;
            }

            @Override
            public void onIconClick(View view) {
                UserHomePageActivity.openSelf(ctx, textMessage.getSenderUserId());
            }

            @Override
            public void onMentionShow() {
            }
        }, null);

        // The sender's name and avatar, as the contacts know them, or a story-group member's
        // nickname.
        String name = user == null ? null : user.name;
        if (isStoryGroup && memberEntityMap.containsKey(textMessage.getSenderUserId())) {
            MemberEntity entity = memberEntityMap.get(textMessage.getSenderUserId());
            if (entity != null) {
                name = entity.getNickname();
            }
        }
        if (name != null) {
            textMessage.getContent().setUserInfo(new UserInfo(textMessage.getSenderUserId(), name,
                    Uri.parse(user == null || user.avatar == null ? "" : user.avatar)));
        }
        textRenderView.setMessage(textMessage, loginId, false);

        return textRenderView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            switch (getItemViewType(position)) {
                case TYPE_TIME:
                    convertView = timeBubbleRender(position, convertView, parent);
                    break;
                default:
                    convertView = textMsgRender(position, convertView, parent);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            logger.e("chat#%s", e);
            convertView = new View(ctx);
        }

        return convertView;
    }

    /**
     * Remembers the latest popup so hidePopup can close it.
     */
    private PopChat getPopMenu() {
        PopChat popMenu = new PopChat(ctx, new OperateItemClickListener(), false);
        currentPop = popMenu;
        return popMenu;
    }

    private class OperateItemClickListener implements PopChat.onMsgDealListener {

        @SuppressLint("NewApi")
        @Override
        public void copyMsg(YxMessage mMsgInfo) {
            if (mMsgInfo == null || !(mMsgInfo.getContent() instanceof TextMessage)) {
                return;
            }
            String content = ((TextMessage) mMsgInfo.getContent()).getContent();
            try {
                ClipboardManager cmb = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                logger.d("menu#onCopyClick content:%s", content);
                // ClipData is only available from Honeycomb on. Older devices use the plain-text
                // setter instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipData clip = ClipData.newPlainText("data", content);
                    cmb.setPrimaryClip(clip);
                } else {
                    cmb.setText(content);
                }
            } catch (Exception e) {
                logger.e(e.getMessage());
            }
        }

        @Override
        public void recallMsg(YxMessage msg) {
        }
    }

    /**
     * Orders by sent time ascending and breaks ties by message id ascending. For example, (sent
     * 100, id 7) sorts before (100, 9), which sorts before (101, 1).
     */
    public static class MessageTimeComparator implements Comparator<YxMessage> {
        @Override
        public int compare(YxMessage entity1, YxMessage entity2) {
            if (entity1.getSentTime() == entity2.getSentTime()) {
                return entity1.getMessageId() - entity2.getMessageId();
            } else {
                return Long.compare(entity1.getSentTime(), entity2.getSentTime());
            }
        }
    }
}
