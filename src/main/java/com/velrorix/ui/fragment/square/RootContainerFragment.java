/*
 * Hosts a two-page square screen: a ViewPager holding a SquareListFragment and a SquareExFragment,
 * two tab buttons, a sort-order dialog and a top menu button. onCreateView binds views, registers
 * with EventBus and runs initView, and onDestroyView undoes the binding and registration.
 * mCurPosition, written only by setTabStatus, decides which child fragment the order dialog reads
 * from and writes to. Tab clicks, page swipes, the delayed SWITCH_EXTEND event and hiding the
 * fragment all go through setTabStatus so the tabs, the pager and mCurPosition stay in step.
 */
package com.velrorix.ui.fragment.square;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.umeng.analytics.MobclickAgent;
import com.velrorix.R;
import com.velrorix.imservice.event.SquareCommentEvent;
import com.velrorix.ui.activity.other.MainActivity;
import com.velrorix.ui.dialogs.OnDialogSelect;
import com.velrorix.ui.dialogs.SelectOrderDialog;
import com.velrorix.ui.fragment.base.XYBaseFragment;
import com.velrorix.ui.widget.TabButtonE;
import com.velrorix.utils.UMUtils;
import com.velrorix.utils.UgcAnimationUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RootContainerFragment extends XYBaseFragment implements View.OnClickListener {

	/**
	 * Index of the selected page, 0 for the list fragment and 1 for the ex fragment.
	 */
	private int mCurPosition = 0;
	@InjectView(R.id.iv_notice)
	ImageView iv_notice;

	@InjectView(R.id.iv_top_pop)
	ImageView iv_top_pop;

	@InjectView(R.id.tab1_storycontainer)
	TabButtonE tab1;
	@InjectView(R.id.tab2_storycontainer)
	TabButtonE tab2;

	@InjectView(R.id.page)
	ViewPager page;

	/**
	 * These initial instances are replaced in initView by restored or new children.
	 */
	private SquareListFragment squareFragment = new SquareListFragment();
	private SquareExFragment exFragment = new SquareExFragment();

	/**
	 * Sends the chosen order to the child on the current page.
	 */
	private OnDialogSelect mSelectListener = new OnDialogSelect() {
		@Override
		public void onSelect(String item) {
			if (mCurPosition == 0)
				squareFragment.setOrder(item);
			else
				exFragment.setOrder(item);
		}
	};

	private List<Fragment> mFragmentList = new ArrayList<Fragment>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=View.inflate(getActivity(), R.layout.fragment_base_square, null);
		ButterKnife.inject(this, view);
		EventBus.getDefault().register(this);
		initView();
		view.findViewById(R.id.iv_top_pop).setOnClickListener(this);
		return view;
	}

	private void initView() {

		iv_notice.setOnClickListener(this);
		iv_top_pop.setOnClickListener(this);

		// FragmentPagerAdapter tags its children "android:switcher:<pagerId>:<position>". After
		// recreation the child manager already holds them, and the adapter reuses them instead of
		// calling getItem, so the fields must point at these restored instances.
		Fragment restoredSquare = getChildFragmentManager().findFragmentByTag("android:switcher:" + page.getId() + ":0");
		Fragment restoredEx = getChildFragmentManager().findFragmentByTag("android:switcher:" + page.getId() + ":1");
		squareFragment = restoredSquare instanceof SquareListFragment ? (SquareListFragment) restoredSquare : new SquareListFragment();
		exFragment = restoredEx instanceof SquareExFragment ? (SquareExFragment) restoredEx : new SquareExFragment();

		// Clearing first keeps the list at exactly two entries when initView runs again for a new
		// view.
		mFragmentList.clear();
		mFragmentList.add(squareFragment);
		mFragmentList.add(exFragment);

		FragmentAdapter mFragmentAdapter = new FragmentAdapter(this, mFragmentList, new String[]{"主题贴", "扩列墙"});

		page.setAdapter(mFragmentAdapter);
		page.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageSelected(int i) {
				setTabStatus(i);
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});

		tab1.setTitle("主题贴");
		tab2.setTitle("扩列墙");

		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);

		// Marks tab 0 and logs its click event. The pager's current item is not changed here.
		setTabStatus(0);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.reset(this);
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_notice:
				SelectOrderDialog dialog = new SelectOrderDialog(getActivity());
				if (mCurPosition == 0) {
					// Page 0 offers four orders including "time", while page 1 offers three. show
					// receives the child's current order so that order is marked.
					dialog.setParams(new String[]{"default", "time", "comment", "favor"}, mSelectListener);
					dialog.show(squareFragment.mCurrentOrder);
				} else {
					dialog.setParams(new String[]{"default", "comment", "favor"}, mSelectListener);
					dialog.show(exFragment.mCurrentOrder);
				}
				break;
			case R.id.iv_top_pop:
				((MainActivity) getActivity()).showRightMenu(view, mMenuListener);
				break;
			case R.id.tab1_storycontainer:
				setTabStatus(0);
				page.setCurrentItem(0);
				break;
			case R.id.tab2_storycontainer:
				// This case has no break and falls into default, which only breaks.
				setTabStatus(1);
				page.setCurrentItem(1);
			default:
				break;
		}
	}

	public void makeRightClick() {
		((MainActivity) getActivity()).showRightMenu(iv_top_pop, mMenuListener);
	}

	@Override
	public String getUmengMark() {
		return "SquareRecruitingFragment(广场)";
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SquareRecruitingFragment(广场)"); //统计页面
	}

	/**
	 * Any position other than 0 is treated as page 1. Each call also logs a click event for the
	 * tab it selects.
	 */
	private void setTabStatus(int position) {
		mCurPosition = position;
		if (position == 0) {
			tab1.setButtonSelect(true);
			tab2.setButtonSelect(false);
			UMUtils.markClickEvent(getActivity(),"6_topic");
		} else {
			tab1.setButtonSelect(false);
			tab2.setButtonSelect(true);
			UMUtils.markClickEvent(getActivity(),"6_expand");
		}
	}

	private MainActivity.createMenuAction mMenuListener = new MainActivity.createMenuAction() {
		@Override
		public void onShow() {
			// Rotates the button to -315 degrees over 300 ms when the menu opens, and back to 0 on
			// dismiss.
			iv_top_pop.startAnimation(UgcAnimationUtil.getRotateAnimation(0.0f, -315.0f, 300));
		}

		@Override
		public void onDissmiss() {
			iv_top_pop.startAnimation(UgcAnimationUtil.getRotateAnimation(-315, 0.0f, 300));
		}
	};

	/**
	 * EventBus calls this on the main thread. SWITCH_EXTEND moves to page 1 after 1000 ms.
	 */
	public void onEventMainThread(SquareCommentEvent event) {
		switch (event.eventType) {
			case SWITCH_EXTEND:
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// The view can be destroyed during the delay, and ButterKnife.reset then
						// sets page to null.
						if (page == null) return;
						setTabStatus(1);
						page.setCurrentItem(1);
					}
				}, 1000);
				break;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Hiding resets both children to "default" order and returns to page 0, so the next show
		// starts from the first tab.
		if (hidden) {
			if (squareFragment != null) {
				squareFragment.setOrder("default");
			}
			if (exFragment != null) {
				exFragment.setOrder("default");
			}
			setTabStatus(0);
			page.setCurrentItem(0);
		}
	}

	/**
	 * Serves pages from the shared fragment list. Each position must be within both the list size
	 * and the titles length.
	 */
	public class FragmentAdapter extends FragmentPagerAdapter {
		List<Fragment> fragmentList = new ArrayList<Fragment>();
		String[] titles;

		public FragmentAdapter(Fragment fg, List<Fragment> fragments, String[] titles) {
			// Uses the host's child fragment manager, the same one initView searches for restored
			// pages.
			super(fg.getChildFragmentManager());
			fragmentList = fragments;
			this.titles = titles;
		}


		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}
}
