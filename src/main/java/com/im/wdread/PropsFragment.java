/*
 * Category picker built on InfoInterestFragment that limits the choice to two items. Row taps
 * toggle a label's text in mSelectList, and confirming joins the labels with "、" and sends them as
 * code 11 before closing. setProps fills mPropsList once from PropType names, leaving out two
 * fixed names.
 */
package com.im.wdread;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velrorix.R;
import com.velrorix.cartoon.fragments.InfoInterestFragment;

import java.util.List;

public class PropsFragment extends InfoInterestFragment {

    @Override
    protected void initViews() {
        mUserInfo = null;
        super.initViews();
        setTitle("取消","选择类目","确认");
        ((TextView) mListView.findViewById(R.id.tv_title_props)).setText("最多选择2项");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_row_0:
            case R.id.tv_row_1:
            case R.id.tv_row_2:
                // Tapping a selected label removes it. An unselected label is added only while
                // fewer than two are selected, otherwise a toast is shown. The completed state is
                // recomputed after every tap, including the refused ones.
                if (v instanceof TextView) {
                    String item = ((TextView) v).getText().toString();
                    if (mSelectList.contains(item)) {
                        mSelectList.remove(item);
                        refreshList();
                    } else {
                        if (mSelectList.size() < 2) {
                            mSelectList.add(item);
                            refreshList();
                        } else {
                            Toast.makeText(getActivity(), "已经选择2项", Toast.LENGTH_SHORT).show();
                        }
                    }
                    setCompleted(isChanged());
                }
                break;

        }
    }


    @Override
    protected void refreshList() {
        super.refreshList();

    }

    @Override
    protected void completeClick() {
        // Labels are joined with a trailing separator that substring then drops, so ["A","B"]
        // builds "A、B、" and sends "A、B". An empty selection shows a toast and stays open.
        if (mSelectList.size()>0) {
            mInteresting = "";
            for (int i = 0; i < mSelectList.size(); i++) {
                mInteresting += mSelectList.get(i)+"、";
            }
            sendString(11,mInteresting.substring(0,mInteresting.length()-1));
            finish();
        }else {
            Toast.makeText(getActivity(), "请至少选择1项", Toast.LENGTH_SHORT).show();
        }
    }

    public void setProps(List<PropType> data) {
        if (data!=null && !data.isEmpty())
            if (mPropsList.isEmpty()) {
                for (int i = 0; i < data.size(); i++) {
                    mPropsList.add(data.get(i).name);
                }
                mPropsList.remove("原创");
                mPropsList.remove("同人");
            }
    }
}
