/*
 * Lets the user enter a label and a content string and saves them as an Expression row through
 * xUtils DbUtils. Back hides the keyboard for both fields and closes. Save needs both fields
 * non-empty; it then stores the row, hides the keyboard and closes, and otherwise shows a toast
 * and stays open.
 */
package com.velrorix.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.velrorix.DB.entity.Expression;
import com.velrorix.R;

public class AddDoActivity extends Activity implements View.OnClickListener{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_do);
		
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_save).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) 
	 		getSystemService(Context.INPUT_METHOD_SERVICE); 
	 	// The fields are looked up on every click rather than kept, since both buttons need their
	 	// window tokens.
	 	EditText et_biaoqian=(EditText) findViewById(R.id.et_biaoqian);
		EditText et_biaoqing=(EditText) findViewById(R.id.et_biaoqing);
		
		
		switch(v.getId()){
		case R.id.iv_back:
			imm.hideSoftInputFromWindow(et_biaoqian.getWindowToken(),0);
			imm.hideSoftInputFromWindow(et_biaoqing.getWindowToken(),0);
			finish();
			break;
		case R.id.iv_save:
		 	
			if(!TextUtils.isEmpty(et_biaoqian.getText().toString())&&!TextUtils.isEmpty(et_biaoqing.getText().toString())){
				Expression item=new Expression();
				item.setLabel(et_biaoqian.getText().toString());
				item.setContengt(et_biaoqing.getText().toString());
				addExpression(item);
				imm.hideSoftInputFromWindow(et_biaoqian.getWindowToken(),0);
				imm.hideSoftInputFromWindow(et_biaoqing.getWindowToken(),0);
				finish();
			 	
			}else{
				Toast.makeText(this, "请设置表情标签", Toast.LENGTH_SHORT).show();
			}
			
			
			break;
		
		}		
	}
	
	/**
	 * Shows the label as a toast before saving. A database error is only printed and not reported
	 * back, so the caller finishes either way.
	 */
	public void addExpression(Expression expression){
		try {
			Toast.makeText(this, expression.getLabel(), Toast.LENGTH_SHORT).show();
			DbUtils db = DbUtils.create(this);
			db.save(expression);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
