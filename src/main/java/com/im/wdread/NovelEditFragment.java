/*
 * Hosts the editor for a script of WdEntity lines, each pairing a role id with text, shown in a
 * vertical list above a horizontal role strip. Text typed in the input box is committed by the add
 * button into mListData at the selected index mSelectItem. The handler given to each BaseHolder
 * receives select and delete requests for rows. Read, save, publish and role actions go to the
 * activity as numbered messages on mActListener. mNovelEdit marks unsaved edits for the back
 * prompt, while mNovelSaved, set by saveData and cleared by any list change, lets save skip a
 * resend; initData must create the lists before initView reads them.
 */
package com.im.wdread;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.im.activitys.FragmentWdAct;
import com.velrorix.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class NovelEditFragment extends BaseFragment implements View
        .OnClickListener {
    private View                  mBack,      mGuide, mNoData;
    private TextView              mRead,      mSave,  mAddRead;
    private EditText              mReadInput;
    private ImageView             mSend,      mAddRole;
    private RecyclerView          mReadList,  mRoleList;
    private ReadAdapter           mReadAdapter;
    private ItemTouchHelper       mTouchhelper;
    private List<WdEntity>        mListData;
    private List<String>          mListRoles;
    /**
     * Role id applied to the next added or edited line; it starts at "0", the entry that always
     * sits first in mListRoles, and returns to it after deleteRole.
     */
    private String                mSelectId   = "0";
    /**
     * Index into mListData of the line being edited; a value equal to mListData.size() means the
     * trailing add row, so committed text is appended.
     */
    private int                   mSelectItem = 0;
    /**
     * Set by saveData and cleared by checkListData on list changes; while true the save button
     * only shows a toast instead of resending message 1004.
     */
    private boolean               mNovelSaved = false;
    /**
     * Set by add, move and delete, cleared by saveData; when true the back button asks before
     * leaving.
     */
    private boolean               mNovelEdit  = false;
    /**
     * Role ids are looked up here when the read button builds its list, so setRoleMap must have
     * been called before read is pressed.
     */
    private HashMap<String,String>   mMapRole;
    // 0: delete the item at arg1, 1: select the item at arg1, 2: saved
    private Handler               mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Posted by saveData; routing through the handler runs the toast on the thread that
            // created mHandler, whatever thread saveData was called from.
            case 2:
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                mSelectItem = msg.arg1;
                // An index at or past the list end is the add row, so the input is simply cleared.
                if (mSelectItem < mListData.size()) {
                    WdEntity data = mListData.get(mSelectItem);
                    // A placeholder line has no role yet, so the input starts empty with the add
                    // label; a line with a role loads its text and switches the button to the
                    // modify label.
                    if (TextUtils.isEmpty(data.role_id)) {
                        mReadInput.setText("");
                        mAddRead.setText("添加");
                    } else {
                        // Selecting a line adopts its role as the current one, and the strip is
                        // rebound and scrolled so that role shows highlighted; a role missing from
                        // mListRoles is still adopted but not scrolled to.
                        if (!TextUtils.equals(mSelectId,data.role_id)) {
                            mSelectId = data.role_id;
                            if (mListRoles.contains(data.role_id)) {
                                mRoleList.getAdapter().notifyDataSetChanged();
                                mRoleList.smoothScrollToPosition(mListRoles.indexOf(mSelectId));
                            }
                        }
                        mReadInput.setText(data.content);
                        mAddRead.setText("修改");
                    }
                } else {
                    mReadInput.setText("");
                }
                // Rebinding lets every row redraw against the new mSelectItem.
                mReadAdapter.notifyDataSetChanged();
                ((FragmentWdAct) getActivity()).showInput(mReadInput);
                break;
            case 0:
                // The bounds check ignores a delete for a row that no longer exists.
                if (msg.arg1 < mListData.size()) {
                    mListData.remove(msg.arg1);
                    mReadAdapter.notifyDataSetChanged();
                    // After a delete the selection jumps to the add row, e.g. deleting row 1 of 3
                    // leaves 2 lines and mSelectItem 2.
                    mSelectItem = mListData.size();
                    if (mListData.isEmpty()) {
                        mNoData.setVisibility(View.VISIBLE);
                        // The guide comes back only when the list is empty and "0" is the sole
                        // role.
                        if (mListRoles.size() == 1) {
                            mGuide.setVisibility(View.VISIBLE);
                        }
                    }
                }
                checkListData();
                ((FragmentWdAct)getActivity()).hideInput(mReadInput);
                mNovelEdit = true;
                break;
            }
        }
    };
    
    @Override
    protected void initData() {
        // The null check makes this run once per fragment instance, so the lists and the adapter
        // survive view re-creation; mListRoles always starts with the "0" entry.
        if (mReadAdapter == null) {
            mReadAdapter = new ReadAdapter();
            mListData = new ArrayList<>();
            mListRoles = new ArrayList<>();
            mListRoles.add("0");
        }
    }
    
    public void setNovelData(List<WdEntity> readData) {
        if (readData != null) {
            // The list is refilled rather than replaced because mReadAdapter reads this same
            // instance.
            mListData.clear();
            mListData.addAll(readData);
            // Before the fragment is resumed the adapter is not notified; initView reads mListData
            // when the view is built.
            if (isResumed() && mReadList != null) {
                mReadAdapter.notifyDataSetChanged();
            }
            if (!mListData.isEmpty()) {
                mNoData.setVisibility(View.INVISIBLE);
                mGuide.setVisibility(View.INVISIBLE);
            }
            // Counts as a list change, so any earlier saved state is dropped.
            checkListData();
        }
    }
    
    public void setRoleMap(HashMap<String,String> roleMap) {
        mMapRole = roleMap;
    }
    
    public void setRoleData(List<String> roles) {
        if (roles != null) {
            mListRoles.clear();
            mListRoles.addAll(roles);
            // Removing then reinserting moves "0" to the front or adds it there, e.g.
            // ["5","0","7"] becomes ["0","5","7"].
            mListRoles.remove("0");
            mListRoles.add(0,"0");
        }
        // Runs even when roles is null, so it also serves as a plain refresh; once more than "0"
        // exists the add-role button takes its second look and the guide hides.
        if (isResumed() && mRoleList != null) {
            mRoleList.getAdapter().notifyDataSetChanged();
            if (mListRoles.size() > 1) {
                mAddRole.setImageResource(R.drawable.ic_role_new_1);
                mAddRole.setBackground(null);
                mGuide.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    @Override
    protected void initView(LayoutInflater inflater) {
        // Reset on every view build, so a fresh view never skips its first save.
        mNovelSaved = false;
        mMain = inflater.inflate(R.layout.layout_wd_edit, null);
        
        mBack = mMain.findViewById(R.id.iv_edit_back);
        mBack.setOnClickListener(this);
        mRead = (TextView) mMain.findViewById(R.id.tv_edit_read);
        mRead.setOnClickListener(this);
        mSave = (TextView) mMain.findViewById(R.id.tv_edit_save);
        mSave.setOnClickListener(this);
        mSend = (ImageView) mMain.findViewById(R.id.iv_edit_publish);
        mSend.setOnClickListener(this);
        mNoData = mMain.findViewById(R.id.iv_data_no);
        mGuide = mMain.findViewById(R.id.iv_wd_guide);
        
        mReadInput = (EditText) mMain.findViewById(R.id.et_edit_novel);
        mReadInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // The add button is clickable and highlighted only while the trimmed text is
                // non-empty; it starts unclickable below.
                mAddRead.setClickable(s.toString().trim().length() > 0);
                mAddRead.setSelected(s.toString().trim().length() > 0);
            }
        });
        mAddRead = (TextView) mMain.findViewById(R.id.tv_edit_add);
        mAddRead.setOnClickListener(this);
        mAddRead.setClickable(false);
        
        mAddRole = (ImageView) mMain.findViewById(R.id.iv_edit_roleadd);
        mAddRole.setOnClickListener(this);
        // With only the "0" role, the add-role button shows its first image on a pink background;
        // addRole and setRoleData switch it once more roles exist.
        if (mListRoles.size() == 1) {
            mAddRole.setImageResource(R.drawable.ic_role_new_0);
            mAddRole.setBackgroundColor(getResources().getColor(R.color.pink));
        }
        
        mReadList = (RecyclerView) mMain.findViewById(R.id.rl_edit_list);
        mReadList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mReadList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView
                    parent, RecyclerView.State
                                               state) {
                outRect.left = 0;
                outRect.bottom = 0;
                outRect.right = 0;
                // Puts a 1dp gap above every row except the first.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = 0;
                } else {
                    outRect.top = (int) TypedValue.applyDimension(TypedValue
                            .COMPLEX_UNIT_DIP, 1, getResources()
                            .getDisplayMetrics());
                }
            }
        });
        mReadList.setItemAnimator(new DefaultItemAnimator());
        mReadList.setAdapter(mReadAdapter);
        mReadList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int
                    newState) {
                // Starting a drag gesture hides the keyboard.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    ((FragmentWdAct)getActivity()).hideInput(mReadInput);
                }
            }
            
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        
        ItemTouchHelper.Callback callback = new OnItemCallbackHelper();
        mTouchhelper = new ItemTouchHelper(callback);
        // The callback turns off long-press drag and swipe, and this helper is also handed to
        // every row holder through ReadAdapter.
        mTouchhelper.attachToRecyclerView(mReadList);
        
        mRoleList = (RecyclerView) mMain.findViewById(R.id.rl_edit_roles);
        LinearLayoutManager roleManager = new LinearLayoutManager
                (getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRoleList.setLayoutManager(roleManager);
        mRoleList.setItemAnimator(new DefaultItemAnimator());
        mRoleList.setAdapter(new RoleAdapter());
        mRoleList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = 0;
                outRect.top = 0;
                // Every chip gets 12dp on its right and only the first gets 12dp on its left, so
                // three chips lay out as 12, A, 12, B, 12, C, 12.
                outRect.right = (int)TypedValue.applyDimension(TypedValue
                        .COMPLEX_UNIT_DIP,12f,getResources()
                        .getDisplayMetrics());
                if (parent.getChildAdapterPosition(view)==0) {
                    outRect.left = (int)TypedValue.applyDimension
                            (TypedValue.COMPLEX_UNIT_DIP,12f,getResources
                            ().getDisplayMetrics());
                } else {
                    outRect.left = 0;
                }
            }
        });
        // Restores the no-data, guide and button state from data set before the view existed.
        if (!mListData.isEmpty()) {
            mNoData.setVisibility(View.INVISIBLE);
            mGuide.setVisibility(View.INVISIBLE);
            checkListData();
        }
        if (mListRoles.size() > 1) {
            mGuide.setVisibility(View.INVISIBLE);
        }
        // keep the selected item visible when the list shrinks (e.g. keyboard shown)
        mReadList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Fires when the list gets shorter; if the last visible row sits above
                // mSelectItem, for example row 4 visible while row 6 is selected, it scrolls down
                // to the selection.
                if (bottom < oldBottom) {
                    if (mReadList.getChildCount() > 0) {
                        View view = mReadList.getChildAt(mReadList
                                .getChildCount() - 1);
                        RecyclerView.ViewHolder holder = mReadList
                                .getChildViewHolder(view);
                        if (holder.getAdapterPosition() < mSelectItem) {
                            mReadList.smoothScrollToPosition(mSelectItem);
                        }
                    }
                }
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_edit_back:
            // With unsaved edits a dialog opens: confirming sends message 1004 with the live list
            // and stays on screen, declining finishes.
            if (mNovelEdit) {
                new AlertDialog.Builder(getActivity()).setMessage("是否保存修改内容？")
                        .setPositiveButton("确定",
                                new DialogInterface
                                        .OnClickListener
                                        () {
                                    @Override
                                    public void onClick(DialogInterface
                                                                dialog, int
                                                                which) {
                                        mActListener.obtainMessage
                                                (1004,
                                                mListData).sendToTarget();
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
            } else {
                finish();
            }
            ((FragmentWdAct)getActivity()).hideInput(mReadInput);
            break;
        case R.id.tv_edit_read:
            // Placeholders are dropped first, so the empty check and the sent list hold only lines
            // with a role.
            checkEmptyData();
            if (mListData.isEmpty()) {
                Toast.makeText(getActivity(), "请先添加内容", Toast.LENGTH_SHORT).show();
            } else {
                // Sends copies rather than mListData, each with its role id replaced by its
                // mMapRole value; an id missing from the map gives a null role_id.
                ArrayList<WdEntity> temps = new ArrayList<WdEntity>();
                for (int i = 0; i < mListData.size(); i++) {
                    WdEntity entity = new WdEntity();
                    entity.role_id = mMapRole.get(mListData.get(i).role_id);
                    entity.content = mListData.get(i).content;
                    temps.add(entity);
                }
                if (mActListener != null) {
                    mActListener.obtainMessage(1003,
                            temps).sendToTarget();
                }
            }
            ((FragmentWdAct)getActivity()).hideInput(mReadInput);
            break;
        case R.id.tv_edit_save:
            checkEmptyData();
            if (mListData.isEmpty()) {
                Toast.makeText(getActivity(), "请先添加内容", Toast.LENGTH_SHORT).show();
            } else {
                if (mActListener != null) {
                    // When nothing changed since saveData only the toast appears; otherwise the
                    // live list goes out as message 1004.
                    if (mNovelSaved) {
                        Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT).show();
                    } else {
                        mActListener.obtainMessage
                                (1004,
                                        mListData).sendToTarget();
                    }
                }
            }
            ((FragmentWdAct)getActivity()).hideInput(mReadInput);
            break;
        case R.id.iv_edit_publish:
            checkEmptyData();
            if (mListData.isEmpty()) {
                Toast.makeText(getActivity(), "请先添加内容", Toast.LENGTH_SHORT).show();
            } else {
                // Unsaved content is sent as 1004 before the confirm dialog, and only its positive
                // button sends 1005.
                if (mActListener != null && !mNovelSaved) {
                    mActListener.obtainMessage
                            (1004,
                                    mListData).sendToTarget();
                }
                new AlertDialog.Builder(getActivity())
                        .setMessage("确认投稿？")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mActListener != null) {
                                    mActListener.sendEmptyMessage(1005);
                                }
                            }
                        }).setNegativeButton("暂不", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
            ((FragmentWdAct)getActivity()).hideInput(mReadInput);
            break;
        case R.id.iv_edit_roleadd:
            if (mActListener != null) {
                // Sent with no object here; a long press on a role chip sends the same code
                // carrying that role id.
                mActListener.sendEmptyMessage(1002);
            }
            ((FragmentWdAct)getActivity()).hideInput(mReadInput);
            break;
        case R.id.tv_edit_add:
            mNovelEdit = true;
            Editable text = mReadInput.getText();
            if (text.toString().trim().length() > 0) {
                WdEntity entity = new WdEntity();
                // At an existing line the entity is overwritten in place; at the add row a new
                // entity is appended.
                if (mSelectItem < mListData.size()) {
                    entity = mListData.get(mSelectItem);
                } else {
                    mListData.add(entity);
                }
                if (text.length() > 0) {
                    entity.role_id = mSelectId;
                    entity.content = text.toString();
                }
                if (mSelectItem + 1 < mListData.size() && !TextUtils
                        .isEmpty(mListData.get(mSelectItem + 1)
                        .role_id)) {
                    mListData.add(mSelectItem + 1, new WdEntity());
                }
                mSelectItem++;
                mReadList.smoothScrollToPosition(mSelectItem);
                mReadInput.setText("");
                if (!mListData.isEmpty()) {
                    mNoData.setVisibility(View.INVISIBLE);
                    mGuide.setVisibility(View.INVISIBLE);
                }
                mAddRead.setText("添加");
                mReadAdapter.notifyDataSetChanged();
            }
            // Refreshes the top buttons and drops any saved state.
            checkListData();
            break;
        }
    }
    
    /**
     * Makes the role current, appending it to the strip only if new, and rebinds the read rows too
     * since their bind receives mMapRole.
     */
    public void addRole(String id) {
        mSelectId = id;
        if (!mListRoles.contains(id)) {
            mListRoles.add(id);
            mRoleList.smoothScrollToPosition(mListRoles.size());
        }
        mRoleList.getAdapter().notifyDataSetChanged();
        if (mReadAdapter.getItemCount() > 0) {
            mReadAdapter.notifyDataSetChanged();
        }
        if (mListRoles.size() > 1) {
            mAddRole.setImageResource(R.drawable.ic_role_new_1);
            mAddRole.setBackground(null);
            mGuide.setVisibility(View.INVISIBLE);
        }
    }
    
    public void deleteRole(String id) {
        mListRoles.remove(id);
        // Selection falls back to "0"; with only "0" left the add-role button returns to its first
        // look.
        mSelectId = "0";
        mRoleList.getAdapter().notifyDataSetChanged();
        if (mListRoles.size() == 1) {
            mAddRole.setImageResource(R.drawable.ic_role_new_0);
            mAddRole.setBackgroundColor(getResources().getColor(R.color.pink));
        }
    }
    
    /**
     * Lets callers test for a duplicate id before adding a role.
     */
    public boolean hasSameRole(String role) {
        return mListRoles.contains(role);
    }
    
    /**
     * The send icon and read/save colors reflect whether any line exists; it also clears
     * mNovelSaved so the next save sends again.
     */
    private void checkListData() {
        if (mListData.isEmpty()) {
            mSend.setImageResource(R.drawable.ic_send_n);
            mRead.setTextColor(getResources().getColor(R.color
                    .color_font_charactor));
            mSave.setTextColor(getResources().getColor(R.color
                    .color_font_charactor));
        } else {
            mSend.setImageResource(R.drawable.ic_send_s);
            mRead.setTextColor(getResources().getColor(R.color.pink));
            mSave.setTextColor(getResources().getColor(R.color.pink));
        }
        mNovelSaved = false;
    }
    
    // drops placeholder entries that have no role
    private void checkEmptyData() {
        // The index advances only when nothing was removed, so adjacent placeholders are all
        // caught, e.g. [A, blank, blank, B] becomes [A, B].
        for (int i = 0; i < mListData.size(); ) {
            if (TextUtils.isEmpty(mListData.get(i).role_id)) {
                mListData.remove(i);
            } else {
                i++;
            }
        }
        mReadAdapter.notifyDataSetChanged();
    }
    
    /**
     * Marks the content saved and clears the edit flag, then posts message 2 for the toast.
     */
    public void saveData() {
        mNovelSaved = true;
        mNovelEdit = false;
        mHandler.sendEmptyMessage(2);
    }
    
    private class RoleAdapter extends RecyclerView.Adapter<RoleHolder> {
        @Override
        public int getItemViewType(int position) {
            return position < mListRoles.size() ? 0 : 1;
        }
        
        @Override
        public RoleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RoleHolder holder = new RoleHolder(LayoutInflater.from(getActivity
                    ()).inflate(R.layout.layout_itemwd_role, parent, false), null);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a chip makes its role current and rebinds so the highlight moves.
                    mSelectId = mListRoles.get(holder.getAdapterPosition());
                    notifyDataSetChanged();
                }
            });
            holder.itemView.setOnLongClickListener(new View
                    .OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String role =  mListRoles.get(holder.getAdapterPosition());
                    // The "0" role ignores long press; other roles are sent as message 1002 with
                    // their id.
                    if (!TextUtils.equals(role,"0") && mActListener != null) {
                        mActListener.obtainMessage(1002,
                                role).sendToTarget();
                    }
                    return true;
                }
            });
            return holder;
        }
        
        @Override
        public void onBindViewHolder(RoleHolder holder, int position) {
            String role =  mListRoles.get(position);
            // A chip is highlighted when its id equals mSelectId.
            holder.setData(role,mMapRole,TextUtils.equals(mSelectId,role));
        }
        
        @Override
        public int getItemCount() {
            return mListRoles.size();
        }
    }
    
    private class ReadAdapter extends RecyclerView.Adapter<BaseHolder> {
        @Override
        public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseHolder holder = new BaseHolder(LayoutInflater.from
                    (getActivity()).inflate(R.layout.layout_itemwd_edit,
                            parent, false),
                    mHandler, mTouchhelper);
            return holder;
        }
        
        @Override
        public void onBindViewHolder(BaseHolder holder, int position) {
            // Three row kinds: a line with a role binds its data, while a placeholder and the
            // trailing add row only get a status, told apart by the boolean.
            if (position < mListData.size()) {
                WdEntity data = mListData.get(position);
                if (!TextUtils.isEmpty(data.role_id)) {
                    holder.setData(data, true, mSelectItem,mMapRole);
                } else {
                    holder.setStatus(mSelectItem, false);
                }
            } else {
                holder.setStatus(mSelectItem, true);
            }
        }
        
        @Override
        public void onViewDetachedFromWindow(BaseHolder holder) {
            if (holder.getAdapterPosition() == mSelectItem) {
            }
        }
        
        @Override
        public int getItemViewType(int position) {
            return position < mListData.size() ? 0 : 1;
        }
        
        // one extra trailing row for adding new content
        @Override
        public int getItemCount() {
            // An empty list shows no rows at all, not even the add row; three lines give four
            // rows, row 3 being the add row.
            return mListData.isEmpty() ? 0 : mListData.size() + 1;
        }
    }
    
    private class OnItemCallbackHelper extends ItemTouchHelper.Callback {
        public OnItemCallbackHelper() {
        }
        
        /**
         * Swipe and long-press drag are both off, so dragging begins only through the helper
         * itself.
         */
        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }
        
        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }
        
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView
                .ViewHolder viewHolder) {
            // The trailing add row gets no drag directions; every line row may move up or down.
            return makeMovementFlags(viewHolder.getAdapterPosition() ==
                    mListData.size() ? 0 : ItemTouchHelper.UP | ItemTouchHelper
                    .DOWN, 0);
        }
        
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView
                .ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            if (target.getAdapterPosition() < mListData.size()) {
                int oldIndex = viewHolder.getAdapterPosition();
                int newIndex = target.getAdapterPosition();
                if (mSelectItem == oldIndex) {
                    mSelectItem = newIndex;
                } else if (mSelectItem == newIndex) {
                    mSelectItem = oldIndex;
                }
                Collections.swap(mListData, oldIndex, newIndex);
                mReadAdapter.notifyItemMoved(oldIndex, newIndex);
                checkListData();
                mNovelEdit = true;
            }
            return true;
        }
        
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int
                direction) {
            if (viewHolder.getAdapterPosition() < mListData.size() ||
                    direction < mListData.size()) {
                mListData.remove(viewHolder.getAdapterPosition());
                mReadAdapter.notifyItemRemoved(viewHolder
                        .getAdapterPosition());
            }
        }
    }
}
