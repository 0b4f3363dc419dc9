/*
 * Tab header inflated together with top and bottom areas and two fragment containers. Each
 * TextView child of the item row becomes a tab. A click marks only that tab as selected and
 * reports its index to ReadAbstractCallBack. getReadAbsView and getReadAbsViewId let the host
 * reach the inflated areas either as objects or by resource id.
 */
package com.velrorix.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrorix.R;

import java.util.ArrayList;
import java.util.List;

public class ReadAbstractView extends RelativeLayout {
    private Context context;
    private RelativeLayout rl_content_top;
    private RelativeLayout rl_content_bottom;
    private RelativeLayout rl_fragments;
    private RelativeLayout rl_fragments2;
    private LinearLayout ll_items_container;
    private ImageView iv_arror;
    private boolean isUnfold = false;
    /**
     * Tabs in child order, TextView children only. A tab's index is its position here, not its
     * child index: for children TextView, ImageView, TextView, the third child is tab 1.
     */
    private List<TextView> listTexts = new ArrayList<>();
    private ReadAbstractCallBack readAbstractCallBack;

    public enum ReadAbsViewType {
        VIEW_REL_FRACONTAINER,
        VIEW_REL_FRACONTAINER2,
        VIEW_REL_TOP,
        VIEW_REL_BOTTOM,
        VIEW_IV_ARROR,
    }

    public ReadAbstractView(Context context) {
        super(context);
        // initRes must run first because initTextClicks reads the item row it binds.
        initRes(context);
        initTextClicks();
    }

    public ReadAbstractView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRes(context);
        initTextClicks();
    }

    public ReadAbstractView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initRes(context);
        initTextClicks();
    }

    private void initRes(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.customview_read_abstract, this, true);
        rl_content_top = (RelativeLayout) findViewById(R.id.rl_read_abstract_top);
        rl_content_bottom = (RelativeLayout) findViewById(R.id.rl_read_abstract_bottom);
        rl_fragments = (RelativeLayout) findViewById(R.id.rl_read_abstract_fragments);
        rl_fragments2 = (RelativeLayout) findViewById(R.id.rl_read_abstract_fragments2);
        ll_items_container = (LinearLayout) findViewById(R.id.ll_read_abstract_top);
        iv_arror = (ImageView) findViewById(R.id.iv_read_abstract_arror);
        // Preselects the row's first child. It matches tab 0 only when that child is a TextView.
        ll_items_container.getChildAt(0).setSelected(true);
    }

    public void setReadAbstractCallBack(ReadAbstractCallBack readAbstractCallBack) {
        // A null argument is ignored and the previous callback stays.
        if (readAbstractCallBack != null) {
            this.readAbstractCallBack = readAbstractCallBack;
        }
    }

    private void initTextClicks() {
        listTexts.clear();
        for (int i = 0; i < ll_items_container.getChildCount(); i++) {
            if (ll_items_container.getChildAt(i) instanceof TextView) {
                TextView tv = (TextView) ll_items_container.getChildAt(i);
                listTexts.add(tv);
            }
        }
        for (int i = 0; i < listTexts.size(); i++) {
            final TextView tv = listTexts.get(i);
            // The tag carries the list index, which the click handler reads back through toString
            // and Integer.valueOf.
            tv.setTag(i);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int _position = Integer.valueOf(v.getTag().toString());
                    changeFraments(_position);
                }
            });
        }

    }

    private void changeFraments(int position) {
        // Clears every tab first so exactly one stays selected. The selection changes even when no
        // callback is set.
        for (int i = 0; i < listTexts.size(); i++) {
            listTexts.get(i).setSelected(false);
        }
        listTexts.get(position).setSelected(true);
        if (readAbstractCallBack != null) {
            readAbstractCallBack.changeFras(position);
        }
    }

    public View getReadAbsView(ReadAbsViewType type) {
        // Stays null only for a type that has no case below.
        View view = null;
        switch (type) {
            case VIEW_REL_FRACONTAINER:
                view = rl_fragments;
                break;
            case VIEW_REL_TOP:
                view = rl_content_top;
                break;
            case VIEW_REL_BOTTOM:
                view = rl_content_bottom;
                break;
            case VIEW_IV_ARROR:
                view = iv_arror;
                break;
            case VIEW_REL_FRACONTAINER2:
                view = rl_fragments2;
                break;
        }
        return view;
    }

    public int getReadAbsViewId(ReadAbsViewType type) {
        // -1 is returned only for a type that has no case below.
        int id = -1;
        switch (type) {
            case VIEW_REL_FRACONTAINER:
                id = R.id.rl_read_abstract_fragments;
                break;
            case VIEW_REL_TOP:
                id = R.id.rl_read_abstract_top;
                break;
            case VIEW_REL_BOTTOM:
                id = R.id.rl_read_abstract_bottom;
                break;
            case VIEW_IV_ARROR:
                id = R.id.iv_read_abstract_arror;
                break;
            case VIEW_REL_FRACONTAINER2:
                id = R.id.rl_read_abstract_fragments2;
                break;
        }
        return id;
    }

    public interface ReadAbstractCallBack {
        public void changeFras(int position);
    }
}
