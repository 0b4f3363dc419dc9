/*
 * Abstract fragment base that builds a shared header layout in onCreate, finds its title text and
 * left button, then calls initHandler. setTopTitle and setTopLeftButton show those header parts
 * only when given a usable value.
 */
package com.velrorix.ui.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrorix.R;

/**
 * Title bar over the content: subclasses inflate their layout into topContentView in
 * onCreateView and return it.
 */
public abstract class TTBaseFragment extends Fragment {
    protected ViewGroup topContentView;
    protected View topLeftContainerLayout;
    private TextView topTitleTxt;
    private ImageView topLeftBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent, so it exists before onCreateView and the subclass decides where
        // its content goes.
        topContentView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.tt_fragment_base, null);
        topLeftContainerLayout = topContentView.findViewById(R.id.top_left_container);
        topTitleTxt = (TextView) topContentView.findViewById(R.id.base_fragment_title);
        topLeftBtn = (ImageView) topContentView.findViewById(R.id.left_btn);
        // Runs after the header views are found, so subclass code here may already call
        // setTopTitle or setTopLeftButton.
        initHandler();
    }

    protected abstract void initHandler();

    protected void setTopTitle(String title) {
        if (title != null) {
            topTitleTxt.setText(title);
            topTitleTxt.setVisibility(View.VISIBLE);
        }
    }

    protected void setTopLeftButton(int resID) {
        // Zero or a negative id is ignored and the button keeps its current image and visibility.
        if (resID > 0) {
            topLeftBtn.setImageResource(resID);
            topLeftBtn.setVisibility(View.VISIBLE);
        }
    }
}
