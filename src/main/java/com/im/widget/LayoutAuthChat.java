/*
 * A chat row that shows one YxMessage in one of two forms. Messages whose extra type is
 * TypeMsgContent[2] become a plot card; all others become a bubble on the left or right that holds
 * text or an image. initView inflates the layout into the view and binds the fields. setIconClick
 * supplies the callback and an avatar map keyed by user id, and setMessage fills the row. The
 * chosen side, padding and visibilities stay on the views, so setMessage checks the current side
 * before flipping it.
 */
package com.im.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.im.entity.YxMessage;
import com.im.entity.YxMessageExtra;
import com.velrorix.R;
import com.velrorix.newdevelop.manager.YXAuthPlayManager;
import com.velrorix.ui.customview.ChatHeadImage;
import com.velrorix.ui.widget.RoundImage;
import com.velrorix.utils.DateUtil;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.util.HashMap;

public class LayoutAuthChat extends RelativeLayout {
    /**
     * Receiver for icon taps and text long presses; it is null until setIconClick is called, and
     * every use checks for null.
     */
    private ItemsClickInterface mIconClickListener;
    /**
     * Avatar URLs keyed by user id; consulted only when the message extra carries no avatar.
     */
    private HashMap<String, String> mMapAvatar;
    @InjectView(R.id.iv_chatitem_image)
    ImageView mChatImage;
    @InjectView(R.id.tv_chatitem_clue)
    TextView mChatClue;
    @InjectView(R.id.tv_chatitem_time)
    TextView mChatTime;
    @InjectView(R.id.ch_chatitem_left)
    ChatHeadImage mLeftIcon;
    @InjectView(R.id.ll_chatitem_text)
    LinearLayout mChatBg;
    @InjectView(R.id.tv_chatitem_text)
    TextView mChatText;
    @InjectView(R.id.ch_chatitem_right)
    ChatHeadImage mRightIcon;
    @InjectView(R.id.ll_auth_content)
    LinearLayout mAuthPlot;
    @InjectView(R.id.tv_auth_title)
    TextView mAuthTitle;
    @InjectView(R.id.tv_auth_name)
    TextView mAuthName;
    @InjectView(R.id.tv_auth_content)
    TextView mAuthContent;
    @InjectView(R.id.ch_auth_img)
    RoundImage mAuthHeader;
    @InjectView(R.id.tv_chatitem_career)
    TextView mChatCareer;
    @InjectView(R.id.tv_chatitem_name)
    TextView mChatName;
    @InjectView(R.id.ll_chatitem_name)
    LinearLayout mChatTitle;
    @InjectView(R.id.ll_chatitem_content)
    LinearLayout mChatContent;
    @InjectView(R.id.rl_chat_content)
    RelativeLayout mChatView;
    private String mType = YxMessageExtra.TypeMsgContent[1];
    /**
     * Shared by both head images; the tapped view carries the sender id as its tag, set in
     * setMessage.
     */
    private View.OnClickListener mIconClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (LayoutAuthChat.this.mIconClickListener != null)
                LayoutAuthChat.this.mIconClickListener.onIconClick(v);
        }
    };

    public LayoutAuthChat(Context context) {
        super(context);
        initView();
    }

    public LayoutAuthChat(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LayoutAuthChat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LayoutAuthChat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * ButterKnife.inject must come after the inflate, because it looks the ids up among the
     * children just added; the icon listeners then use the bound fields.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_chat_item, this, true);
        ButterKnife.inject(this);

        mLeftIcon.setOnClickListener(this.mIconClick);
        mRightIcon.setOnClickListener(this.mIconClick);
    }

    public void setIconClick(ItemsClickInterface listener, HashMap<String, String> map) {
        this.mIconClickListener = listener;
        this.mMapAvatar = map;
    }

    /**
     * uid is the current user's id and decides which side a message sits on and whether the name
     * bar shows. showtime controls the timestamp for bubbles only; plot cards always show it.
     */
    public void setMessage(final YxMessage msg, String uid, boolean showtime) {
        LinearLayout.LayoutParams lp;
        if (TextUtils.equals(msg.getExtraType(), YxMessageExtra.TypeMsgContent[2])) {
            this.mAuthPlot.setVisibility(VISIBLE);
            this.mChatView.setVisibility(GONE);
            // Plot messages must carry a TextMessage; any other content type makes this cast throw
            // ClassCastException.
            TextMessage data = (TextMessage) msg.getContent();
            String extra = data.getExtra();
            YxMessageExtra tempMsgExtra = YxMessageExtra.obtain(extra);
            if (!TextUtils.isEmpty(tempMsgExtra.getAuthAvatar()))
                this.mLeftIcon.loadImage(tempMsgExtra.getAuthAvatar(), this.mAuthHeader);
            this.mAuthName.setText(tempMsgExtra.getRoleTitle());
            this.mAuthTitle.setText("进入" + YXAuthPlayManager.instance().getAuthTitle());
            this.mAuthContent.setText(data.getContent());
            this.mChatTime.setVisibility(VISIBLE);
            // The sent time is in milliseconds and is divided down to seconds before the int cast;
            // for example, 1,234,567,000 ms becomes 1,234,567 s.
            this.mChatTime.setText(DateUtil.returnDateWithDayAndTime(
                    (int) (msg.getSentTime() / 1000L)));

            // NPC roles get their own card background and a different name colour.
            if (tempMsgExtra.isAuthNpc()) {
                this.mAuthPlot.setBackgroundResource(R.drawable.shape_play_auth_play_chat_npc);
                this.mAuthName.setTextColor(Color.parseColor("#386294"));
            } else {
                this.mAuthPlot.setBackgroundResource(R.drawable.shape_play_auth_play_chat);
                this.mAuthName.setTextColor(Color.parseColor("#840438"));
            }
        } else {
            String sendUid = msg.getSenderUserId();
            this.mAuthPlot.setVisibility(GONE);
            this.mChatView.setVisibility(VISIBLE);
            // lp is the bubble's live layout params object. Its gravity records which side the row
            // is currently set up for: 5 is Gravity.RIGHT and 3 is Gravity.LEFT.
            lp = (LinearLayout.LayoutParams) this.mChatBg.getLayoutParams();
            ChatHeadImage icon = this.mRightIcon;
            // A message counts as the user's own when the library marks it as sent or its sender
            // id equals uid; it then goes on the right with the right head image.
            if ((msg.getMessageDirection() == Message.MessageDirection.SEND) ||
                    (TextUtils.equals(uid, sendUid))) {
                // The flip runs only when the side changes, because the padding lines swap left
                // and right and running them twice would undo the swap. For example, text padding
                // of left 24 and right 12 becomes left 12 and right 24.
                if (lp.gravity != 5) {
                    this.mChatBg.setGravity(Gravity.RIGHT);
                    lp.gravity = 5;
                    this.mLeftIcon.setVisibility(INVISIBLE);
                    this.mRightIcon.setVisibility(VISIBLE);
                    this.mChatText.setPadding(this.mChatText.getPaddingRight(),
                            this.mChatText.getPaddingTop(), this.mChatText.getPaddingLeft(),
                            this.mChatText.getPaddingBottom());
                    this.mChatContent.setPadding(this.mChatContent.getPaddingRight(), 0,
                            this.mChatContent.getPaddingLeft(), 0);
                }
                this.mChatBg.setBackgroundResource(getBgMsg(msg.getExtraType(), true));
            } else {
                // Received messages use the left head image and flip back only when the row is
                // currently set to the right.
                icon = this.mLeftIcon;
                this.mChatBg.setBackgroundResource(getBgMsg(msg.getExtraType(), false));
                if (lp.gravity == 5) {
                    this.mChatBg.setGravity(Gravity.LEFT);
                    lp.gravity = 3;
                    this.mLeftIcon.setVisibility(VISIBLE);
                    this.mRightIcon.setVisibility(INVISIBLE);
                    this.mChatText.setPadding(this.mChatText.getPaddingRight(),
                            this.mChatText.getPaddingTop(), this.mChatText.getPaddingLeft(),
                            this.mChatText.getPaddingBottom());
                    this.mChatContent.setPadding(this.mChatContent.getPaddingRight(), 0,
                            this.mChatContent.getPaddingLeft(), 0);
                }
            }

            // The sender id is stored as the head image's tag, so the icon callback can tell whose
            // avatar was tapped.
            icon.setTag(sendUid);

            // With null content, the body, avatar and name bar keep their previous state; only the
            // side, background and time are updated.
            if (msg.getContent() != null) {
                MessageContent msgContent = msg.getContent();
                // An empty extra for content types other than text and image, so the getters below
                // still have an object to read.
                YxMessageExtra tempMsgExtra = new YxMessageExtra();
                String sender = sendUid;
                if ((msgContent instanceof TextMessage)) {
                    TextMessage tMsg = (TextMessage) msgContent;
                    this.mChatText.setText(tMsg.getContent());
                    this.mChatBg.setVisibility(VISIBLE);
                    this.mChatImage.setVisibility(GONE);
                    // The long press passes the bubble's first child to the callback and returns
                    // true so the press is consumed.
                    this.mChatBg.setOnLongClickListener(new View.OnLongClickListener() {
                        public boolean onLongClick(View v) {
                            if (v instanceof LinearLayout && LayoutAuthChat.this.mIconClickListener != null) {
                                LinearLayout ly = (LinearLayout) v;
                                View v2 = ly.getChildAt(0);
                                LayoutAuthChat.this.mIconClickListener.onTextLongClick(v2);
                            }
                            return true;
                        }
                    });
                    tempMsgExtra = YxMessageExtra.obtain(tMsg.getExtra());
                } else if ((msgContent instanceof ImageMessage)) {
                    ImageMessage tMsg = (ImageMessage) msgContent;
                    // Only the thumbnail's local path is decoded; an empty path leaves the
                    // previous bitmap in place.
                    String path = tMsg.getThumUri().getPath();
                    this.mChatBg.setVisibility(GONE);
                    this.mChatImage.setVisibility(VISIBLE);
                    // This is the bubble's own layout params object, so the image follows the
                    // alignment chosen above.
                    LinearLayout.LayoutParams lpImage = (LinearLayout.LayoutParams) this.mChatBg.getLayoutParams();
                    lpImage.gravity = lp.gravity;
                    this.mChatImage.setLayoutParams(lpImage);

                    tempMsgExtra = YxMessageExtra.obtain(tMsg.getExtra());

                    if (!TextUtils.isEmpty(path)) {
                        this.mChatImage.setImageBitmap(BitmapFactory.decodeFile(path));
                    }
                }

                // User info embedded in the content replaces the sender id for the avatar lookup
                // and for the self check below.
                UserInfo u = msgContent.getUserInfo();
                if (u != null)
                    sender = u.getUserId();

                // Avatar priority is the extra's avatar, then the map entry for the sender, then
                // the user's portrait URI; if none applies, the icon keeps its previous image.
                if (!TextUtils.isEmpty(tempMsgExtra.getAuthAvatar())) {
                    icon.loadImage(tempMsgExtra.getAuthAvatar());
                } else {
                    if ((this.mMapAvatar != null) &&
                            (this.mMapAvatar.containsKey(sender))) {
                        icon.loadImage(this.mMapAvatar.get(sender));
                    } else if (u != null && u.getPortraitUri() != null) {
                        icon.loadImage(u.getPortraitUri().toString());
                    }
                }
                if (TextUtils.equals(uid, sender)) {
                    this.mChatTitle.setVisibility(GONE);
                } else {
                    this.mChatTitle.setVisibility(VISIBLE);
                    // NPC rows show the role title as the name and the role type in the career
                    // label.
                    if (tempMsgExtra.isAuthNpc()) {
                        this.mChatCareer.setVisibility(VISIBLE);
                        this.mChatName.setText(tempMsgExtra.getRoleTitle());
                        this.mChatCareer.setText(tempMsgExtra.getRoleType());
                    } else {
                        this.mChatCareer.setVisibility(INVISIBLE);
                        String roleName = "";
                        // The label is 'title-type' only when both parts are non-empty; otherwise
                        // it stays empty.
                        if ((tempMsgExtra != null)
                                && (!TextUtils.isEmpty(tempMsgExtra.getRoleTitle()))
                                && (!TextUtils.isEmpty(tempMsgExtra.getRoleType())))
                            roleName = tempMsgExtra.getRoleTitle() + "-"
                                    + tempMsgExtra.getRoleType();
                        // For the TypeMsgContent[4] type, the label gets a prefix: the user's
                        // name, or the sender id when there is no user info, followed by '-饰'.
                        // Every dash in the role part becomes a space. For example, name N, title
                        // A and type B give 'N-饰A B'; with no role parts the result is 'N-饰'.
                        if (TextUtils.equals(tempMsgExtra.getType(), YxMessageExtra.TypeMsgContent[4]))
                            roleName = (u != null ? u.getName() : sender)
                                    + "-饰"
                                    + roleName.replace("-", " ");
                        this.mChatName.setText(roleName);
                    }
                }
            }

            if (showtime) {
                this.mChatTime.setVisibility(VISIBLE);
                this.mChatTime.setText(DateUtil.returnDateWithDayAndTime(
                        (int) (msg.getSentTime() / 1000L)));
            } else {
                this.mChatTime.setVisibility(GONE);
            }
        }
    }

    /**
     * Picks the bubble background for a message extra type and side. The right side always gets
     * bg_chat_r. On the left, only "officialText" gets bg_play_l; "officialPlot" and every other
     * string get bg_chat_l. type must be non-null, because a switch on a null String throws
     * NullPointerException.
     */
    private int getBgMsg(String type, boolean isRight) {
        switch (type) {
            case "officialText":
                return (isRight ? R.drawable.bg_chat_r : R.drawable.bg_play_l);
            case "officialPlot":
            default:
                return (isRight ? R.drawable.bg_chat_r : R.drawable.bg_chat_l);
        }
    }
}
