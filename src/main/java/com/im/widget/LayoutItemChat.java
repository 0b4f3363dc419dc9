/*
 * setType and setMention configure the row, then setMessage binds one message. setMessage may be
 * called again on the same row for another message, so each branch sets the visibility of every
 * view it relies on. It resolves the sender and name, returns early for notice lines, picks the
 * side, loads the avatar, fills a text or image body and finally the name row. Clicks go to the
 * ItemsClickInterface given in setType; without one they do nothing, though a long press is still
 * consumed.
 */
package com.im.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.im.entity.YxMessage;
import com.im.entity.YxMessageExtra;
import com.velrorix.R;
import com.velrorix.ui.customview.ChatHeadImage;
import com.velrorix.utils.DateUtil;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;

import java.util.HashMap;

/**
 * Chat row of a group or private chat: a bubble with the avatar on the sender's side, or a
 * centred notice line for recalls and welcomes. The avatars and the text carry the message as
 * their tag, so the click listener can tell which message was pressed.
 */
public class LayoutItemChat extends RelativeLayout {
    /**
     * The type used until setType is called. Only a match with TypeMsgContent[0] changes how the
     * row looks.
     */
    private String mType = YxMessageExtra.TypeMsgContent[1];
    private ItemsClickInterface mListener;
    private HashMap<String, String> mMapAvatar;
    /**
     * Stays set until setMention is called again, so every message bound while it is true reports
     * onMentionShow.
     */
    private boolean mMention;

    private ImageView mChatImage;
    private TextView mChatClue;
    private TextView mChatTime;
    private ChatHeadImage mLeftIcon;
    private ChatHeadImage mRightIcon;
    private LinearLayout mChatBg;
    private TextView mChatText;
    private TextView mChatCareer;
    private TextView mChatName;
    private LinearLayout mChatTitle;
    private LinearLayout mChatContent;
    private RelativeLayout mChatView;

    public LayoutItemChat(Context context) {
        super(context);
        // attachToRoot true places the inflated views directly under this RelativeLayout for the
        // lookups below.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_chat_item, this, true);

        this.mChatImage = ((ImageView) findViewById(R.id.iv_chatitem_image));
        this.mChatClue = ((TextView) findViewById(R.id.tv_chatitem_clue));
        this.mChatTime = ((TextView) findViewById(R.id.tv_chatitem_time));
        this.mLeftIcon = ((ChatHeadImage) findViewById(R.id.ch_chatitem_left));
        this.mRightIcon = ((ChatHeadImage) findViewById(R.id.ch_chatitem_right));
        this.mChatBg = ((LinearLayout) findViewById(R.id.ll_chatitem_text));
        this.mChatText = ((TextView) findViewById(R.id.tv_chatitem_text));
        this.mChatCareer = ((TextView) findViewById(R.id.tv_chatitem_career));
        this.mChatName = ((TextView) findViewById(R.id.tv_chatitem_name));
        this.mChatTitle = ((LinearLayout) findViewById(R.id.ll_chatitem_name));
        this.mChatContent = ((LinearLayout) findViewById(R.id.ll_chatitem_content));
        this.mChatView = ((RelativeLayout) findViewById(R.id.rl_chat_content));
        // The plot card of the shared layout belongs to the authorised play rows.
        findViewById(R.id.ll_auth_content).setVisibility(GONE);

        // One listener serves both avatars; the view it receives carries the message as its tag,
        // set in setMessage.
        View.OnClickListener iconClick = new View.OnClickListener() {
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onIconClick(v);
            }
        };
        this.mLeftIcon.setOnClickListener(iconClick);
        this.mRightIcon.setOnClickListener(iconClick);
        this.mChatBg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The text view is passed rather than the bubble because the text view is what
                // carries the message tag.
                if (mListener != null)
                    mListener.onTextClick(mChatText);
            }
        });
        this.mChatBg.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (mListener != null)
                    mListener.onTextLongClick(mChatText);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    /**
     * type is the chat's message type: TypeMsgContent[0] for the play channel, whose incoming
     * bubbles use the play background. map goes from a user id to an avatar URL and is checked
     * before the portrait carried in the message.
     */
    public void setType(String type, ItemsClickInterface listener, HashMap<String, String> map) {
        this.mType = type;
        this.mListener = listener;
        this.mMapAvatar = map;
    }

    /**
     * Marks the row as the message that mentions the current user; binding it tells the
     * listener that the mention has been shown.
     */
    public void setMention(boolean mention) {
        this.mMention = mention;
    }

    public void setMessage(YxMessage msg, String uid, boolean showtime) {
        if (showtime) {
            this.mChatTime.setVisibility(VISIBLE);
            // The sent time is cut to whole seconds as an int for DateUtil: 90500 ms gives 90.
            this.mChatTime.setText(DateUtil.returnDateWithDayAndTime((int) (msg.getSentTime() / 1000L)));
        } else {
            this.mChatTime.setVisibility(GONE);
        }
        // Fires on every bind while the flag is on, before the message content is even examined.
        if (this.mMention && this.mListener != null)
            this.mListener.onMentionShow();

        MessageContent content = msg.getContent();
        UserInfo u = (content == null) ? null : content.getUserInfo();
        // The sender id comes from the content's user info when it is present, and otherwise from
        // the message; the name falls back to that id.
        String sender = (u != null) ? u.getUserId() : msg.getSenderUserId();
        String name = (u != null) ? u.getName() : sender;

        // Recalls and welcomes are notices without a bubble.
        if (content instanceof RecallNotificationMessage) {
            // The operator is compared with uid, so the user's own recall reads 我撤回了一条消息; any
            // other recall uses the name from the content's user info, or no name.
            showClue(TextUtils.equals(uid, ((RecallNotificationMessage) content).getOperatorId())
                    ? "我撤回了一条消息" : ((u != null ? u.getName() : "") + "撤回了一条消息"));
            return;
        }
        // Other content types keep an extra with nothing parsed into it, so the role and welcome
        // checks below find nothing to show.
        YxMessageExtra extra = new YxMessageExtra();
        if (content instanceof TextMessage)
            extra = YxMessageExtra.obtain(((TextMessage) content).getExtra());
        else if (content instanceof ImageMessage)
            extra = YxMessageExtra.obtain(((ImageMessage) content).getExtra());
        if (TextUtils.equals(msg.getExtraType(), YxMessageExtra.TypeMsgContent[6])) {
            String who = TextUtils.equals(uid, extra.getWelcomeUid()) ? "你" : extra.getWelcomeName();
            // A welcome for the current user with role title X reads 欢迎你饰演X加入; without a title it
            // reads 欢迎你加入.
            showClue("欢迎" + who + (TextUtils.isEmpty(extra.getRoleTitle()) ? "" : "饰演" + extra.getRoleTitle()) + "加入");
            return;
        }
        // Undoes what showClue may have left on this row from an earlier message.
        this.mChatClue.setVisibility(GONE);
        this.mChatView.setVisibility(VISIBLE);

        // The side is flipped only when it changes, as rows are reused: flipping the same side
        // twice would swap the paddings back. Gravity 5 is RIGHT and 3 is LEFT.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.mChatBg.getLayoutParams();
        // Either test is enough to place the message on the right: a sent direction, or a sender
        // id equal to uid.
        boolean isRight = (msg.getMessageDirection() == Message.MessageDirection.SEND) || TextUtils.equals(uid, sender);
        if (isRight != (lp.gravity == 5)) {
            lp.gravity = isRight ? 5 : 3;
            this.mChatBg.setGravity(lp.gravity);
            // INVISIBLE rather than GONE keeps the hidden avatar's space, so bubbles on both sides
            // stay aligned.
            this.mLeftIcon.setVisibility(isRight ? INVISIBLE : VISIBLE);
            this.mRightIcon.setVisibility(isRight ? VISIBLE : INVISIBLE);
            // Swapping the left and right paddings mirrors the bubble's inner spacing: left 10 and
            // right 30 become left 30 and right 10.
            this.mChatText.setPadding(this.mChatText.getPaddingRight(), this.mChatText.getPaddingTop(),
                    this.mChatText.getPaddingLeft(), this.mChatText.getPaddingBottom());
            this.mChatContent.setPadding(this.mChatContent.getPaddingRight(), 0,
                    this.mChatContent.getPaddingLeft(), 0);
        }
        // Own bubbles always use bg_chat_r; incoming bubbles use the play background only in a
        // TypeMsgContent[0] chat.
        this.mChatBg.setBackgroundResource(isRight ? R.drawable.bg_chat_r
                : (TextUtils.equals(this.mType, YxMessageExtra.TypeMsgContent[0]) ? R.drawable.bg_play_l : R.drawable.bg_chat_l));

        ChatHeadImage icon = isRight ? this.mRightIcon : this.mLeftIcon;
        icon.setTag(msg);
        this.mChatText.setTag(msg);
        // Avatar order: the role's avatar, then the map entry for the sender, then the portrait.
        if (!TextUtils.isEmpty(extra.getAuthAvatar())) {
            icon.loadImage(extra.getAuthAvatar());
        } else if (this.mMapAvatar != null && this.mMapAvatar.containsKey(sender)) {
            icon.loadImage(this.mMapAvatar.get(sender));
        } else if (u != null && u.getPortraitUri() != null) {
            icon.loadImage(u.getPortraitUri().toString());
        }

        if (content instanceof TextMessage) {
            this.mChatText.setText(((TextMessage) content).getContent());
            this.mChatBg.setVisibility(VISIBLE);
            this.mChatImage.setVisibility(GONE);
        } else if (content instanceof ImageMessage) {
            this.mChatBg.setVisibility(GONE);
            this.mChatImage.setVisibility(VISIBLE);
            LinearLayout.LayoutParams lpImage = (LinearLayout.LayoutParams) this.mChatImage.getLayoutParams();
            // The image takes the bubble's side even though the bubble itself is hidden.
            lpImage.gravity = lp.gravity;
            this.mChatImage.setLayoutParams(lpImage);
            // A cached copy is shown through the listener; otherwise the local thumbnail is decoded.
            Uri thumb = ((ImageMessage) content).getThumUri();
            // displayImage returning true means the listener has shown the image. Only when there
            // is no listener, or it returns false, is the local thumbnail file decoded here on the
            // calling thread.
            if (thumb != null && (this.mListener == null || !this.mListener.displayImage(thumb.toString(), this.mChatImage))
                    && !TextUtils.isEmpty(thumb.getPath())) {
                this.mChatImage.setImageBitmap(BitmapFactory.decodeFile(thumb.getPath()));
            }
        } else {
            // Other content types show neither bubble nor image, only the time, avatar and name
            // row.
            this.mChatBg.setVisibility(GONE);
            this.mChatImage.setVisibility(GONE);
        }

        // The name row is hidden for the current user's own messages. A role shows its title as
        // the name and its type beside it.
        if (isRight) {
            this.mChatTitle.setVisibility(GONE);
        } else {
            this.mChatTitle.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(extra.getRoleTitle())) {
                this.mChatName.setText(extra.getRoleTitle());
                // The career label is shown only for a role; INVISIBLE in the other branch keeps
                // its space in the name row.
                this.mChatCareer.setVisibility(VISIBLE);
                this.mChatCareer.setText(extra.getRoleType());
            } else {
                this.mChatName.setText(name);
                this.mChatCareer.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Hides the whole bubble area, avatars included; the time line set at the start of setMessage
     * stays as it was.
     */
    private void showClue(String text) {
        this.mChatView.setVisibility(GONE);
        this.mChatClue.setVisibility(VISIBLE);
        this.mChatClue.setText(text);
    }
}
