/*
 * Shows a full-screen pager over a list of image messages passed in the intent, opening at a given
 * index. One MessageImageFragment is built per message up front, and the adapter serves them by
 * index. onPageSelected keeps currentPosition in step, so the save button acts on the visible
 * image. The back button and system back both finish with a zoom-out transition.
 */
package com.velrorix.ui.activity.other;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.velrorix.R;
import com.velrorix.imservice.entity.ImageMessage;
import com.velrorix.ui.activity.base.TTBaseNewFragmentActivity;
import com.velrorix.ui.fragment.other.MessageImageFragment;
import com.velrorix.utils.ImageUtil;
import com.velrorix.utils.T;

import java.util.ArrayList;
import java.util.List;

public class PreviewReadImgActivity extends TTBaseNewFragmentActivity implements ViewPager.OnPageChangeListener {
    @InjectView(R.id.viewpager_preview_read)
     ViewPager viewPager ;
    @InjectView(R.id.viewGroup_preview_read)
    LinearLayout linearLayout ;
    @InjectView(R.id.back_btn_preview_read)
    ImageView back ;
    @InjectView(R.id.save_preview_read)
    TextView tv_save ;
    private View view ;

    private ArrayList<ImageMessage> list = new ArrayList<>();
    private List<MessageImageFragment> listFra = new ArrayList<>();
    private MessageImageFragment fragment ;
    private ImageMessage messageInfo ;
    private  int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(super.isNeedRestart())
            return;
        setContentView(R.layout.activity_previewimg_read);
        ButterKnife.inject(this);
        // Expects a serializable ArrayList of ImageMessage under CUR_MESSAGE and the start index
        // as a decimal string under POSITION; for example, "2" opens the third image.
        list = (ArrayList<ImageMessage>)getIntent().getSerializableExtra("CUR_MESSAGE");
        currentPosition = Integer.valueOf(getIntent().getStringExtra("POSITION")) ;
        // The fragments must exist before the adapter is set, since getCount reads listFra.
        initListFra();
        // Leaves a 20-pixel gap between pages.
        viewPager.setPageMargin(20);
        viewPager.setAdapter(new MyFragmentAdyapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(currentPosition);
        // currentPosition starts from the intent value, and after that only onPageSelected changes
        // it.
        viewPager.setOnPageChangeListener(this) ;
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.tt_stay, R.anim.zoom_out);
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the current page's URL through ImageUtil; an empty or null URL shows a
                // save-failed toast instead.
                if(!TextUtils.isEmpty(list.get(currentPosition).getUrl())){
                    ImageUtil.saveUrlImage(PreviewReadImgActivity.this, list.get(currentPosition).getUrl(), null);
                }else{
                    T.show(PreviewReadImgActivity.this, "保存失败", Toast.LENGTH_SHORT);
                }

            }
        });
    }

    /**
     * Builds listFra in the same order as list, so page i in the pager shows message i.
     */
    private void initListFra(){
        for(int i= 0 ; i < list.size() ; i++) {
            MessageImageFragment fragment = new MessageImageFragment();
            fragment.setImageInfo(list.get(i));
            listFra.add(fragment);
        }
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Applies the same zoom-out transition as the back button.
        overridePendingTransition(R.anim.tt_stay, R.anim.zoom_out);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
           // Keeps the save target in step with the visible page.
           currentPosition = position ;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Serves the prebuilt fragments; the state adapter may destroy their views off-screen, but
     * listFra keeps holding the instances.
     */
    private class MyFragmentAdyapter extends FragmentStatePagerAdapter{
        public MyFragmentAdyapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            return listFra.get(position);
        }

        @Override
        public int getCount() {
            return listFra.size();
        }


    }

}
