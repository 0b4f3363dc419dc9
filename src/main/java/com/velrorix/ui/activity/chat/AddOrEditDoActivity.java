/*
 * Edits one label and content pair of the local expression table. The intent's TITLE and CONTENT
 * fill the two fields first. On save both fields must be non-empty. In "edit" mode the row found
 * by the old label is updated; otherwise, or when no row has that label, a new entity is written.
 * Back and save both hide the keyboard before finishing.
 */
package com.velrorix.ui.activity.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.velrorix.DB.DBInterface;
import com.velrorix.DB.entity.ExpressionEntity;
import com.velrorix.R;
import com.velrorix.ui.activity.base.TTBaseNewActivity;

import java.util.Collections;

/**
 * 添加或编辑一个动作（表情面板里的标签和内容），存入本地表情表。TITLE、CONTENT 是编辑前的标签和内容；
 * TYPE 为 "edit" 时修改标签为 TITLE 的动作，否则添加一个。
 */
public class AddOrEditDoActivity extends TTBaseNewActivity implements View.OnClickListener {
    private EditText etLabel;
    private EditText etContent;
    private String title;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isNeedRestart()) {
            return;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_do);
        title = getIntent().getStringExtra("TITLE");
        type = getIntent().getStringExtra("TYPE");
        etLabel = (EditText) findViewById(R.id.et_biaoqian);
        etContent = (EditText) findViewById(R.id.et_biaoqing);
        // A missing extra gives null, which setText shows as an empty field.
        etLabel.setText(title);
        etContent.setText(getIntent().getStringExtra("CONTENT"));
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                closeInput();
                finish();
                break;
            case R.id.iv_save:
                String label = etLabel.getText().toString();
                String content = etContent.getText().toString();
                // An empty label or content stops the save and keeps the screen open.
                if (TextUtils.isEmpty(label) || TextUtils.isEmpty(content)) {
                    Toast.makeText(this, "请设置表情标签", Toast.LENGTH_SHORT).show();
                    break;
                }
                DBInterface db = DBInterface.instance();
                // The lookup uses the label from before editing, so renaming a row updates it
                // instead of adding a second row. For example, editing label "a" to "b" loads row
                // "a" and sets its label to "b".
                ExpressionEntity expression = TextUtils.equals(type, "edit") ? db.getExpressionEntityByLabel(title) : null;
                if (expression == null) {
                    expression = new ExpressionEntity();
                }
                expression.setLabel(label);
                expression.setContent(content);
                // One call writes both new and edited entities, passed as a single-element list.
                db.insertOrUpdateAllExpressionEntity(Collections.singletonList(expression));
                closeInput();
                finish();
                break;
        }
    }
}
