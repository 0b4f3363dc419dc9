/*
 * Fragment that shows one text string, kept under the argument key "TAG" so it is there when the
 * view is built. setData either stores the text as arguments or, once the fragment is added,
 * updates both the arguments and the visible TextView. onCreateView reads the argument back.
 */
package com.velrorix.ui.fragment.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.velrorix.R;
import com.velrorix.ui.fragment.base.XYBaseFragment;

/**
 * A tab of the story details showing one text: the intro or the rule.
 */
public class Select1Fragment extends XYBaseFragment {
    private static final String TAG = "TAG";

    @InjectView(R.id.tv_select1_content)
    TextView content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_1_fragment, container, false);
        // Binds content before the argument is read, since setText needs it.
        ButterKnife.inject(this, view);
        if (getArguments() != null) {
            content.setText(getArguments().getString(TAG));
        }
        return view;
    }

    /**
     * Before the fragment is added the text is kept as its argument; once added it is shown at once.
     */
    public void setData(String text) {
        if (!isAdded()) {
            Bundle bundle = new Bundle();
            bundle.putString(TAG, text);
            setArguments(bundle);
        } else {
            if (getArguments() != null) {
                getArguments().putString(TAG, text);
            }
            // content is null after onDestroyView resets it, so the text then lives only in the
            // arguments until the view is rebuilt.
            if (content != null) {
                content.setText(text);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }
}
