/*
 * Binds one row of a reorderable list of WdEntity text segments and reports user actions to a
 * Handler rather than acting on them. Each message carries arg1 as the row's layout position: what
 * 0 asks for a delete, what 1 reports a row click. A touch-down on the drag handle starts an
 * ItemTouchHelper drag. setData fills a row that has content, and setStatus turns the row into an
 * empty placeholder showing a hint.
 */
package com.im.wdread;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velrorix.R;

import java.util.Map;

public class BaseHolder extends RecyclerView.ViewHolder{
	private TextView hRole,hContent;
	private View mDelete;
	protected Handler mHandler;
	private ItemTouchHelper itemTouchHelper;
	/**
	 * handler may be null; every send below checks it at click time.
	 */
	public BaseHolder(final View itemView,Handler handler,ItemTouchHelper itemTouchHelper) {
		super(itemView);
		hRole = (TextView) itemView.findViewById(R.id.tv_item_name);
		hContent = (TextView) itemView.findViewById(R.id.tv_item_content);
		mDelete = itemView.findViewById(R.id.iv_item_delete);
		mDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A confirmation dialog is shown only while the role label is visible; otherwise
				// the delete message goes out at once.
				if(hRole.getVisibility() ==View.VISIBLE){
					new AlertDialog.Builder(itemView.getContext())
						.setMessage("确认删除该段文字？")
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(mHandler!=null){
									// The position is read when the button is tapped, not when the
									// row was bound, so it follows rows moved by dragging.
									mHandler.obtainMessage(0, getLayoutPosition(), 0).sendToTarget();
								}
							}
						}).setNegativeButton("暂不", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
				}else{
					if(mHandler!=null){
						mHandler.obtainMessage(0, getLayoutPosition(), 0).sendToTarget();
					}
				}
			}
		});
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mHandler!=null){
					mHandler.obtainMessage(1, getLayoutPosition(), 0).sendToTarget();
				}
			}
		});
		// Assigned after the listeners are created; this works because the listeners read the
		// field only when clicked.
		this.mHandler = handler;
		this.itemTouchHelper = itemTouchHelper;

		itemView.findViewById(R.id.iv_item_drag).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				// Dragging starts on ACTION_DOWN. Returning false leaves the event unconsumed so
				// other handling still sees it.
				if(MotionEventCompat.getActionMasked(motionEvent)==MotionEvent.ACTION_DOWN){
					BaseHolder.this.itemTouchHelper.startDrag(BaseHolder.this);
				}
				return false;
			}
		});
	}
	/**
	 * mRoles maps role_id to the displayed name; an unknown id sets null text.
	 */
	public void setData(WdEntity data,boolean canEdit,int selectPosition,Map<String,String> mRoles){
		if(canEdit)
			mDelete.setVisibility(View.VISIBLE);
		else
			mDelete.setVisibility(View.GONE);
		// The handle is shown again because setStatus may have hidden it on a holder that is now
		// being reused.
		itemView.findViewById(R.id.iv_item_drag).setVisibility(View.VISIBLE);
		hRole.setText(mRoles.get(data.role_id));
		hContent.setText(data.content);
		hContent.setVisibility(View.VISIBLE);
		// For example, a selectPosition of 2 highlights the third row; -1 matches no row, so every
		// row gets a white background.
		if(selectPosition==getAdapterPosition()){
			itemView.setBackgroundResource(R.drawable.shape_rect_select_pink);
		}else{
			itemView.setBackgroundColor(Color.WHITE);
		}
	}
	public void setStatus(int selectPosition,boolean mTextEnd){
		// The content is hidden and the role text cleared so that the role field shows only its
		// hint.
		hContent.setVisibility(View.GONE);
		hRole.setText("");
		if(selectPosition==getAdapterPosition()){
			hRole.setHint("编辑中…");
			itemView.setBackgroundResource(R.drawable.shape_rect_select_pink);
		}else{
			hRole.setHint("点击编辑…");
			itemView.setBackgroundColor(Color.WHITE);
		}
		// INVISIBLE rather than GONE keeps the space for delete and drag, so the row layout does
		// not shift.
		if(mTextEnd){
			mDelete.setVisibility(View.INVISIBLE);
			itemView.findViewById(R.id.iv_item_drag).setVisibility(View.INVISIBLE);
		}
		else{
			mDelete.setVisibility(View.VISIBLE);
			itemView.findViewById(R.id.iv_item_drag).setVisibility(View.VISIBLE);
		}
	}
}
