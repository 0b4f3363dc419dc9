/*
 * Renders one feed entry as a card: the creator's portrait with a blurred strip of it as the
 * background, nickname and gender icon, the content spread over four text views, and either the
 * entry's time, counts and favor state or none of them, depending on whether istopic is "3".
 * setData must be called after construction. It stores the entry and a Handler, which the
 * asynchronous image callback and the action button both read later. The button turns the entry's
 * state into Handler messages 3, 4 or 6, some of them only after a confirmation dialog.
 */
package com.velrorix.ui.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.velrorix.JsonBean.SquareListJsonBean;
import com.velrorix.R;
import com.velrorix.ui.widget.BlurHelper;
import com.velrorix.utils.DateUtil;
import com.velrorix.utils.ImageLoaderUtil;
import com.velrorix.utils.UMUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExTopicView extends LinearLayout {
    private Context context;
    private TextView tv_name, tv_time, tv_praize, tv_comment;
    private TextView[] tv_contents = new TextView[4];
    private ImageView iv_gender, iv_bg, iv_photo, iv_btn, iv_praise;
    /**
     * Entry currently bound. setData replaces it, and the image callback and the click listener
     * read it when they run, not when they were created.
     */
    private SquareListJsonBean.SquareListEntity topicDetailEntity;
    /**
     * Target of the button's messages: what=3 and what=4 carry the topic ID as obj, what=6 is
     * empty. When null, clicks do nothing.
     */
    private Handler mListener;
    private View llTopic;

    int t = 0;

    public ExTopicView(Context context) {
        super(context);
        this.context = context;
        initRes();
    }

    public ExTopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initRes();
    }

    public ExTopicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.initRes();
    }


    private void initRes() {
        LayoutInflater.from(this.context).inflate(R.layout.layout_self_extend_topic, this, true);
        tv_name = (TextView) findViewById(R.id.iv_extend_topic_name);
        tv_contents[0] = (TextView) findViewById(R.id.iv_extend_topic_c0);
        tv_contents[1] = (TextView) findViewById(R.id.iv_extend_topic_c1);
        tv_contents[2] = (TextView) findViewById(R.id.iv_extend_topic_c2);
        tv_contents[3] = (TextView) findViewById(R.id.iv_extend_topic_c3);
        tv_time = (TextView) findViewById(R.id.tv_square_item_time);
        tv_praize = (TextView) findViewById(R.id.tv_square_item_fave_num);
        tv_comment = (TextView) findViewById(R.id.tv_square_item_comment_num);
        iv_bg = (ImageView) findViewById(R.id.iv_extend_topic_bg);
        iv_photo = (ImageView) findViewById(R.id.iv_extend_topic_head);
        iv_gender = (ImageView) findViewById(R.id.iv_extend_topic_gender);
        iv_btn = (ImageView) findViewById(R.id.iv_extend_topic_btn);
        iv_praise = (ImageView) findViewById(R.id.iv_topic_fave);
        llTopic = findViewById(R.id.ll_topic_data);
    }

    public void setData(SquareListJsonBean.SquareListEntity data, Handler listener) {
        mListener = listener;
        topicDetailEntity = data;
        // Caches the portrait in memory and on disk and decodes it unscaled as ARGB_8888, so the
        // blur starts from the full-resolution bitmap.
        DisplayImageOptions imageOption = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.ARGB_8888)
                .resetViewBeforeLoading(false).build();
        String imgUrl = topicDetailEntity.getCreator().getPortrait();
        // With no portrait URL, both images fall back to bundled drawables. Otherwise they change
        // only when the download completes.
        if (TextUtils.isEmpty(imgUrl)) {
            iv_photo.setImageResource(R.drawable.default_user_avatar_btn);
            iv_bg.setImageResource(R.drawable.ic_extend_topic_bg);
        } else {
            // Remembers which entry this request belongs to, so the callback can tell whether the
            // view was rebound in the meantime.
            final SquareListJsonBean.SquareListEntity boundEntity = data;
            ImageLoaderUtil.getImageLoaderInstance().loadImage(
                    imgUrl, imageOption, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // If setData ran again before this download finished, as when a list
                            // row is reused, the stale bitmap is dropped instead of overwriting
                            // the newer entry's images.
                            if (topicDetailEntity != boundEntity) {
                                return;
                            }
                            iv_photo.setImageBitmap(bitmap);
                            // The blur is sized from the background's measured width, so before
                            // the first layout pass (width 0) only the portrait is set.
                            if (iv_bg.getMeasuredWidth() > 0) {
                                // blur the portrait and use a horizontal strip of it as background
                                BlurHelper _blurHelper = new BlurHelper();
                                Bitmap _bitmap = _blurHelper.blurBitmap(context, bitmap, iv_bg.getMeasuredWidth());
                                // Crops a band starting a quarter of the way down that is one
                                // fifth of the height. A 400 px tall blurred bitmap gives rows 100
                                // to 179.
                                BitmapDrawable bg = new BitmapDrawable(getResources(), Bitmap.createBitmap(_bitmap, 0, _bitmap.getHeight() / 4, _bitmap.getWidth(), _bitmap.getHeight() / 5));
                                iv_bg.setImageDrawable(bg);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
        }
        tv_name.setText(data.getCreator().getNickName());
        iv_gender.setImageResource(data.getCreator().isBoy() ? R.drawable.home_man_icon : R.drawable.home_woman_icon);
        String s = data.getContent();
        if (TextUtils.isEmpty(s)) {
            for (int i = 0; i < 4; i++) {
                tv_contents[i].setVisibility(View.GONE);
            }
        } else {
            // Strips trailing whitespace, including newlines, so the last split piece is never
            // empty. "hi\n\n " becomes "hi" and takes the single-line branch.
            Pattern p = Pattern.compile("\\s+$", Pattern.CASE_INSENSITIVE);
            Matcher matcher = p.matcher(s);
            if (matcher.find()) {
                s = matcher.replaceAll("");
            }

            if (s.contains("\n")) {
                s = s.replace("\\s+$", "");
                // Turns each blank line into a one-space line so it keeps its own view. A loop is
                // needed because one pass does not rescan its output: "\n\n\n" becomes "\n \n\n"
                // first.
                while (s.contains("\n\n")) {
                    s = s.replace("\n\n", "\n \n");
                }
                String[] list = s.split("\n");
                // Start offset of the last line placed so far. Each search begins one past the
                // previous line's start, so repeated lines map to later positions.
                int pW = -1;
                for (int i = 0; i < 3; i++) {
                    if (i < list.length) {
                        tv_contents[i].setVisibility(VISIBLE);
                        tv_contents[i].setText(list[i]);
                        pW = s.indexOf(list[i], pW + 1);
                    } else {
                        tv_contents[i].setVisibility(GONE);
                    }
                }
                // everything after the third line goes into the last view
                pW = s.indexOf("\n", pW) + 1;
                if (pW > 0 && pW < s.length()) {
                    tv_contents[3].setVisibility(VISIBLE);
                    tv_contents[3].setText(s.substring(pW));
                } else {
                    tv_contents[3].setVisibility(GONE);
                }
            } else {
                tv_contents[0].setVisibility(VISIBLE);
                tv_contents[0].setText(s);
                for (int i = 1; i < 4; i++) {
                    tv_contents[i].setVisibility(GONE);
                }
            }
        }
        // istopic must be non-null. "3" shows the add icon and hides the stats row. Any other
        // value shows the remove icon and the stats.
        if (data.istopic.equals("3")) {
            iv_btn.setImageResource(R.drawable.ic_extend_add);
            llTopic.setVisibility(GONE);
        } else {
            iv_btn.setImageResource(R.drawable.ic_extend_remove);
            llTopic.setVisibility(VISIBLE);
            // createTime must be a numeric string that fits an int, otherwise parseInt throws and
            // the rest of setData is skipped.
            tv_time.setText(DateUtil.getDateWithOutYear(Integer.parseInt(data.getCreateTime())));
            tv_comment.setText(data.getCommentCount());
            tv_praize.setText(data.getFavorCount());
            iv_praise.setSelected(data.getIsFavor());
        }
        iv_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    final AlertDialog.Builder alter = new AlertDialog.Builder(getContext());
                    if (topicDetailEntity.istopic.equals("3")) {
                        // Empty content opens a prompt instead of acting. Only its bold positive
                        // button (the span covers the label's three characters) sends the empty
                        // message 6.
                        if (TextUtils.isEmpty(topicDetailEntity.getContent())) {
                            SpannableStringBuilder okBtn = new SpannableStringBuilder("去填写");
                            okBtn.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            alter.setMessage("扩列宣言不能为空哦，快去写点什么吧~").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).setPositiveButton(okBtn, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mListener.sendEmptyMessage(6);
                                }
                            }).show();
                        } else {
                            // With content present, message 3 is sent at once, without
                            // confirmation, and the click is logged.
                            mListener.obtainMessage(3, topicDetailEntity.getTopicID()).sendToTarget();
                            UMUtils.markClickEvent(getContext(), "6_expand_mycard_offboard");
                        }
                    } else {
                        UMUtils.markClickEvent(getContext(), "6_expand_mycard_onboard");
                        // For a shown entry the click is logged first, then message 4 is sent only
                        // if the dialog is confirmed. Cancel just closes it.
                        alter.setMessage("每日只能上墙一次，确认下墙？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mListener.obtainMessage(4, topicDetailEntity.getTopicID()).sendToTarget();
                            }
                        }).show();
                    }
                }

            }
        });

    }
}
