package com.velrorix.ui.activity.chat.topic;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.velrorix.DB.entity.MessageEntity;
import com.velrorix.DB.entity.UserEntity;
import com.velrorix.R;
import com.velrorix.entity.MemberEntity;
import com.velrorix.imservice.entity.ImageMessage;
import com.velrorix.imservice.entity.MixMessage;
import com.velrorix.imservice.entity.TextMessage;
import com.velrorix.imservice.manager.DataManager;
import com.velrorix.imservice.manager.IMContactManager;
import com.velrorix.imservice.service.IMService;
import com.velrorix.ui.activity.other.PreviewTextActivity;
import com.velrorix.ui.helper.AudioPlayerHandler;
import com.velrorix.ui.helper.listener.OnDoubleClickListener;
import com.velrorix.ui.widget.SpeekerToast;
import com.velrorix.ui.widget.message.MessageOperatePopup;
import com.velrorix.ui.widget.message.RenderType;
import com.velrorix.ui.widget.message.edited.Emoparser;
import com.velrorix.ui.widget.message.edited.TextRenderView;
import com.velrorix.ui.widget.message.edited.TimeRenderView;
import com.velrorix.utils.CommonUtil;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Backs a chat list whose rows are either Integer time bubbles or message objects, held in one
 * list in display order. getItemViewType tells them apart by type, so no other Integer may be
 * added to msgObjectList.
 */
public class TopicMessageAdapter extends BaseAdapter {
    private Logger logger = Logger.getLogger(TopicMessageAdapter.class);
    private Context ctx;
    private IMService imService;
    private UserEntity loginUser;

    /**
     * Holds Integer time bubbles and message objects side by side. Mixed messages (display type 4)
     * are stored as their separate parts, never as one entry.
     */
    private ArrayList<Object> msgObjectList = new ArrayList<>();
    private MessageOperatePopup currentPop;

    private Map<String, MemberEntity> memberEntityMap;
    private boolean isStoryGroup = false;
    private boolean isFamilyGroup = false;
    private String familyGroupId;

    public TopicMessageAdapter(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Setting a member map turns on story-group rendering. In textMsgRender this takes precedence
     * over the family-group mode.
     */
    public void setMemberEntityMap(Map<String, MemberEntity> memberEntityMap) {
        this.memberEntityMap = memberEntityMap;
        isStoryGroup = true;
    }

    public void setFamilyGroupId(String familyGroupId) {
        this.familyGroupId = familyGroupId;
        isFamilyGroup = true;
    }

    public void setImService(IMService imService, UserEntity loginUser) {
        this.imService = imService;
        this.loginUser = loginUser;
    }

    /**
     * Appends a live message at the bottom. A text message's GIF flag is set here because
     * getItemViewType reads it to choose the GIF row type.
     */
    public void addItem(MessageEntity item) {
        if (item.getDisplayType() == 1) {
            if (isMsgGif(item)) {
                item.setGIfEmo(true);
            } else {
                item.setGIfEmo(false);
            }
        }

        // a time bubble goes before the new message when the list ends with a message or is empty
        int created = item.getCreated();
        // Since the last entry after any addItem is the message just added, nearly every appended
        // message gets its own time bubble. The bubble is skipped only when the list already ends
        // in an Integer or in a part that is not a MessageEntity.
        if (getCount() > 0) {
            Object lastObject = msgObjectList.get(getCount() - 1);
            if (lastObject instanceof MessageEntity) {
                int timeBubble = created;
                msgObjectList.add(timeBubble);
            }
        } else {
            int timeBubble = item.getCreated();
            msgObjectList.add(timeBubble);
        }
        if (item.getDisplayType() == 4) {
            MixMessage mixMessage = (MixMessage) item;
            for (Object object : mixMessage.getMsgList()) {
                msgObjectList.add(object);
            }
        } else {
            msgObjectList.add(item);
        }

        if (item instanceof ImageMessage) {
            ImageMessage.addToImageMessageList((ImageMessage) item);
        }
        logger.d("#messageAdapter#addItem");
        notifyDataSetChanged();
    }

    /**
     * Only content wrapped in square brackets, such as "[x]", is passed to Emoparser. Anything
     * else, including empty or null content, is not a GIF.
     */
    private boolean isMsgGif(MessageEntity item) {
        boolean isGif = false;
        String messageContent = item.getContent();
        if (!TextUtils.isEmpty(messageContent)) {
            if (messageContent.startsWith("[")
                    && messageContent.endsWith("]")) {
                isGif = Emoparser.getInstance(ctx.getApplicationContext()).isMessageGif(item.getContent());
            }
        }
        return isGif;
    }

    /**
     * Returns the first message entry, skipping leading time bubbles. This is the oldest message
     * shown, or null when the list holds no message.
     */
    public MessageEntity getTopMsgEntity() {
        if (msgObjectList.size() > 0) {
            for (Object entity : msgObjectList) {
                if (entity instanceof MessageEntity) {
                    return (MessageEntity) entity;
                }
            }
        }
        return null;
    }

    /**
     * Prepends older messages above the current ones. The caller's list is sorted in place.
     */
    public void loadHistoryList(List<TextMessage> historyList) {
        logger.d("#messageAdapter#loadHistoryList");
        if (historyList == null || historyList.size() <= 0) {
            return;
        }

        // Sorted oldest first, so the batch reads top to bottom in time order before it goes in at
        // index 0.
        Collections.sort(historyList, new MessageTimeComparator());

        ArrayList<Object> chatList = new ArrayList<>();
        for (MessageEntity entity : historyList) {
            // In history, only text messages (display type 1) get a time bubble. Other types are
            // added without one.
            if (entity.getDisplayType() == 1) {
                if (isMsgGif(entity)) {
                    entity.setGIfEmo(true);
                } else {
                    entity.setGIfEmo(false);
                }
                int timeBubble = entity.getCreated();
                chatList.add(timeBubble);
            }

            if (entity.getDisplayType() == 4) {
                MixMessage mixMessage = (MixMessage) entity;
                for (Object object : mixMessage.getMsgList()) {
                    chatList.add(object);
                }
            } else {
                chatList.add(entity);
            }
        }
        msgObjectList.addAll(0, chatList);
        // Registers every image in the whole list, not just this batch, walking from the bottom
        // up.
        getImageList();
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

    private void getImageList() {
        for (int i = msgObjectList.size() - 1; i >= 0; i--) {
            Object object = msgObjectList.get(i);
            if (object instanceof ImageMessage) {
                ImageMessage.addToImageMessageList((ImageMessage) object);
            }
        }
    }

    public void hidePopup() {
        if (currentPop != null) {
            currentPop.hidePopup();
        }
    }

    public void clearItem() {
        msgObjectList.clear();
    }

    /**
     * Swaps in a new copy of a message, matched on both id and msgId. It searches from the newest
     * end and stops at the first match. Index 0 is never examined.
     */
    public void updateItemState(MessageEntity messageEntity) {
        long targetId = messageEntity.getId();
        int msgId = messageEntity.getMsgId();

        int size = msgObjectList.size();
        for (int i = size - 1; i > 0; --i) {
            Object object = msgObjectList.get(i);
            if (object instanceof MessageEntity) {
                MessageEntity entity = (MessageEntity) object;
                // Every image entry passed during the search is registered again.
                if (object instanceof ImageMessage) {
                    ImageMessage.addToImageMessageList((ImageMessage) object);
                }
                if (entity.getId() == targetId && entity.getMsgId() == msgId) {
                    msgObjectList.set(i, messageEntity);
                    break;
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Must equal the number of RenderType values. A recycled convertView only reaches rows of the
     * same type, which makes the casts in the render methods valid.
     */
    @Override
    public int getViewTypeCount() {
        return RenderType.values().length;
    }

    @Override
    public int getItemViewType(int pos) {
        // Any failure while classifying, including a bad position or a null login user, falls back
        // to MESSAGE_TYPE_INVALID.
        int maxType = RenderType.MESSAGE_TYPE_INVALID.ordinal();
        try {
            RenderType result = RenderType.MESSAGE_TYPE_INVALID;
            Object object = msgObjectList.get(pos);
            if (object instanceof Integer) {
                result = RenderType.MESSAGE_TYPE_TIME_TITLE;
            } else if (object instanceof MessageEntity) {
                MessageEntity orignMessage = (MessageEntity) object;
                boolean isMine = orignMessage.getFromId() == loginUser.getPeerId();
                switch (orignMessage.getDisplayType()) {
                    case 1:
                        if (orignMessage.isGIfEmo()) {
                            result = isMine ? RenderType.MESSAGE_TYPE_MINE_GIF : RenderType.MESSAGE_TYPE_OTHER_GIF;
                        } else {
                            result = isMine ? RenderType.MESSAGE_TYPE_MINE_TETX : RenderType.MESSAGE_TYPE_OTHER_TEXT;
                        }
                        break;
                    case 2:
                        // Display type 2 entries are assumed to be ImageMessage. Whether the image
                        // is a GIF is decided from its URL.
                        ImageMessage message = (ImageMessage) orignMessage;
                        boolean isGif = CommonUtil.gifCheck(message.getUrl());
                        if (isGif) {
                            result = isMine ? RenderType.MESSAGE_TYPE_MINE_GIF_IMAGE : RenderType.MESSAGE_TYPE_OTHER_GIF_IMAGE;
                        } else {
                            result = isMine ? RenderType.MESSAGE_TYPE_MINE_IMAGE : RenderType.MESSAGE_TYPE_OTHER_IMAGE;
                        }

                        break;
                    case 3:
                        result = isMine ? RenderType.MESSAGE_TYPE_MINE_AUDIO : RenderType.MESSAGE_TYPE_OTHER_AUDIO;
                        break;
                    // Mixed messages are flattened when added, so one showing up here is only
                    // logged and stays INVALID.
                    case 4:
                        logger.e("混合的消息类型%s", object);
                        break;

                    default:
                        break;
                }
            }
            maxType = result.ordinal();
        } catch (Exception e) {
            logger.e(e.getMessage());
        }
        return maxType;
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
        TimeRenderView timeRenderView;
        if (convertView == null) {
            timeRenderView = TimeRenderView.inflater(ctx, parent);
        } else {
            timeRenderView = (TimeRenderView) convertView;
        }
        timeRenderView.setTime(timeBubble);
        timeRenderView.setVisibility(View.VISIBLE);
        return timeRenderView;
    }

    /**
     * Listeners are re-bound on every call because the view may be recycled from another row. They
     * capture this row's message and position.
     */
    private View textMsgRender(final int position, View convertView, final ViewGroup parent, final boolean isMine) {
        final TextMessage textMessage = (TextMessage) msgObjectList.get(position);
        final UserEntity user = imService.getContactManager().findContact(textMessage.getFromId());
        TextRenderView textRenderView;


        if (null == convertView) {
            textRenderView = TextRenderView.inflaterTopic(ctx, parent);

        } else {
            textRenderView = (TextRenderView) convertView;
        }

        final TextView textView = textRenderView.getMessageContent();
        // A tap on the failure marker always offers resend. A long press offers it only when the
        // status is 2.
        textRenderView.getMessageFailed().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageOperatePopup menu = getPopMenu(parent, new OperateItemClickListener(textMessage, position));
                menu.show(textView, 1, true, isMine);
            }
        });

        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MessageOperatePopup menu = getPopMenu(parent, new OperateItemClickListener(textMessage, position));
                boolean showResend = (false);
                if (textMessage.getStatus() == 2) {
                    showResend = (true);
                }
                menu.show(textView, 1, showResend, isMine);
                return true;
            }
        });

        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Re-reads the list at click time rather than using the captured message.
                String fromId = "" + ((TextMessage) msgObjectList.get(position)).getFromId();
                IMUIHelper.openUserHomePageActivity(ctx, fromId);
            }
        });
        final String content = textMessage.getContent();
        textView.setOnTouchListener(new OnDoubleClickListener() {

            @Override
            public void onClick(View view) {
            }

            @Override
            public void onDoubleClick(View view) {
                Intent intent = new Intent(ctx, PreviewTextActivity.class);
                intent.putExtra("content", content);
                ctx.startActivity(intent);
            }
        });

        if (isStoryGroup) {
            // Member map keys are peer ids as strings. A matching member's nickname replaces the
            // contact's main name and is also written to the database.
            if (memberEntityMap.containsKey("" + user.getPeerId())) {
                MemberEntity entity = memberEntityMap.get("" + user.getPeerId());
                if (entity != null) {
                    user.setMainName(entity.getNickname());
                    IMContactManager.instance().UpdateDBUsers(user);
                }

                String roleName = "";
                // The member's title, when non-empty, is shown as the role name.
                if (entity != null && !entity.getTitle().isEmpty()
                        && !entity.getTitle().equals("")) {
                    roleName = entity.getTitle();
                }
                textRenderView.render(textMessage, user, ctx, roleName, isMine);
            } else {
                textRenderView.render(textMessage, user, ctx, isMine);
            }
        } else if (isFamilyGroup) {
            Map<String, MemberEntity> roleMap = DataManager.getInstance().getFamilyGroupMemberMap
                    (familyGroupId);
            // With no member data for this family group, the sender is rendered as is.
            if (roleMap == null || roleMap.size() == 0) {
                textRenderView.render(textMessage, user, ctx, isMine);
            } else {
                if (roleMap.containsKey("" + user.getPeerId())) {
                    MemberEntity entity = roleMap.get("" + user.getPeerId());
                    if (entity.getNickname() != null) {
                        user.setMainName(entity.getNickname());
                        IMContactManager.instance().UpdateDBUsers(user);
                    }
                    if (entity.getTitle() != null && !entity.getTitle().equals("")) {
                        user.setNicknameInFamily(entity.getTitle());
                    }
                }
                textRenderView.render(textMessage, user, ctx, isMine);
            }
        } else {
            textRenderView.render(textMessage, user, ctx, isMine);
        }

        return textRenderView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            int viewType = getItemViewType(position);
            RenderType type = RenderType.values()[viewType];

            switch (type) {
                case MESSAGE_TYPE_TIME_TITLE:
                    convertView = timeBubbleRender(position, convertView, parent);
                    break;

                case MESSAGE_TYPE_OTHER_TEXT:
                    convertView = textMsgRender(position, convertView, parent, false);
                    break;
                case MESSAGE_TYPE_MINE_TETX:
                    convertView = textMsgRender(position, convertView, parent, true);
                    break;
                default:
                    convertView = new TextView(ctx);
                    convertView.setVisibility(View.INVISIBLE);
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
    private MessageOperatePopup getPopMenu(ViewGroup parent, MessageOperatePopup.OnItemClickListener listener) {
        MessageOperatePopup popMenu = MessageOperatePopup.instance(ctx, parent);
        currentPop = popMenu;
        popMenu.setOnItemClickListener(listener);
        return popMenu;
    }

    private class OperateItemClickListener implements MessageOperatePopup.OnItemClickListener {
        private MessageEntity mMsgInfo;
        private int mType;
        private int mPosition;

        /**
         * The display type is captured once here. onResendClick branches on this captured value.
         */
        public OperateItemClickListener(MessageEntity msgInfo, int position) {
            mMsgInfo = msgInfo;
            mType = mMsgInfo.getDisplayType();
            mPosition = position;
        }

        @SuppressLint("NewApi")
        @Override
        public void onCopyClick() {
            try {
                ClipboardManager cmb = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                logger.d("menu#onCopyClick content:%s", mMsgInfo.getContent());
                // ClipData is only available from Honeycomb on. Older devices use the plain-text
                // setter instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipData clip = ClipData.newPlainText("data", mMsgInfo.getContent());
                    cmb.setPrimaryClip(clip);
                } else {
                    cmb.setText(mMsgInfo.getContent());
                }
            } catch (Exception e) {
                logger.e(e.getMessage());
            }
        }

        @Override
        public void onResendClick() {
            try {
                if (mType == 3 || mType == 1) {
                    if (mMsgInfo.getDisplayType() == 3) {
                        // Audio whose send content is shorter than 4 bytes is not resent.
                        byte[] content = mMsgInfo.getSendContent();
                        int length = content.length;
                        if (length < 4) {
                            return;
                        }
                    }
                } else if (mType == 2) {
                    logger.d("pic#resend");
                    ImageMessage imageMessage = (ImageMessage) mMsgInfo;
                    // An image can only be resent from its local path. Without one the user is
                    // told and nothing changes.
                    if (TextUtils.isEmpty(imageMessage.getPath())) {
                        Toast.makeText(ctx, ctx.getString(R.string.image_path_unavaluable), Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                // Marks the message as sending, then moves it to the bottom. mPosition must still
                // index this message when the menu item is clicked. The time bubble that preceded
                // it stays in place, and addItem adds a new one.
                mMsgInfo.setStatus(1);
                msgObjectList.remove(mPosition);
                addItem(mMsgInfo);
                if (imService != null) {
                    imService.getMessageManager().resendMessage(mMsgInfo);
                }
            } catch (Exception e) {
                logger.e("chat#exception:" + e.toString());
            }
        }

        @Override
        public void onSpeakerClick() {
            AudioPlayerHandler audioPlayerHandler = AudioPlayerHandler.getInstance();
            int model = audioPlayerHandler.getAudioMode(ctx);

            // Mode 0 switches to 2. Any other mode switches back to 0.
            if (model == 0) {
                audioPlayerHandler.setAudioMode(2, ctx);
                SpeekerToast.show(ctx, ctx.getText(R.string.audio_in_call), Toast.LENGTH_SHORT);
            } else {
                audioPlayerHandler.setAudioMode(0, ctx);
                SpeekerToast.show(ctx, ctx.getText(R.string.audio_in_speeker), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Orders by creation time ascending and breaks ties by msgId ascending. For example, (created
     * 100, msgId 7) sorts before (100, 9), which sorts before (101, 1).
     */
    public static class MessageTimeComparator implements Comparator<MessageEntity> {
        @Override
        public int compare(MessageEntity entity1, MessageEntity entity2) {
            if (entity1.getCreated() == entity2.getCreated()) {
                return entity1.getMsgId() - entity2.getMsgId();
            } else {
                return entity1.getCreated() - entity2.getCreated();
            }
        }
    }
}
