/*
 * Edits a block of panel text and returns it to the calling screen. The INPUT_CONTENT extra seeds
 * both the shown field and the running copy in text. Pieces typed in the BoardInputView are
 * appended to text when sent, and the delete button removes its last character; after each change
 * the shown field is rewritten from text. Save returns the trimmed field content through setResult
 * and finishes. Back first closes the face panel if it is showing.
 */
package com.velrorix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velrorix.R;
import com.velrorix.ui.base.TTBaseActivity;
import com.velrorix.ui.widget.BoardInputView;

public class MsgMianBanActivity extends TTBaseActivity {

    private View curView = null;
    private BoardInputView myBoardInputView;
    /**
     * Set by ViewUtils.inject in onCreate and null before that call.
     */
    @ViewInject(R.id.etMsgMianB)
    private EditText et_content;
    private EditText et_input;
    /**
     * Append and delete change this copy, not the field. Typing directly into the field is
     * overwritten by the next append or delete.
     */
    private String text = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        curView = View.inflate(this, R.layout.activity_msg_mianban,topContentView);

        String msg = getIntent().getStringExtra("INPUT_CONTENT");
        // Must run after inflating into topContentView, because the annotated id is looked up
        // there.
        ViewUtils.inject(this,topContentView);
        et_content.setText(msg);
        if(!msg.isEmpty()){
        	text = msg;
            // Puts the cursor at the end, for example at 5 for a five-character message, so new
            // typing follows the existing text.
            et_content.setSelection(msg.length());
        }

        setLeftButton(R.drawable.back_default_btn);
        setRighTitleText("保存");
        setTitle("面板");

        righTitleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller receives the field's trimmed text, which includes direct edits not
                // yet copied into text.
                String content = et_content.getText().toString().trim();
                if (content.isEmpty()) {
                    showToast("输入不能为空");
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("INPUT_CONTENT",content);
                    intent.putExtras(bundle);
                    MsgMianBanActivity.this.setResult(RESULT_OK, intent);
                    InputMethodManager imm = (InputMethodManager) MsgMianBanActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
                    MsgMianBanActivity.this.finish();
                }
            }
        });

        myBoardInputView = (BoardInputView) curView.findViewById(R.id.myBoardInputView);
        et_input = (EditText) myBoardInputView.getView(BoardInputView.MyViewEnum.EDITTEXT_INPUT);

        myBoardInputView.getView(BoardInputView.MyViewEnum.TEXTVIEW_TEXT_SEND).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptiness is checked before trimming but the appended piece is trimmed, so input
                // of only spaces passes the check and adds nothing.
                if (TextUtils.isEmpty(et_input.getText().toString())) {
                    showToast("内容不能为空");
                } else {
                    text += et_input.getText().toString().trim();
                    et_input.setText("");
                    et_content.setText(text);
                }
            }
        });

        findViewById(R.id.ib_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (text.length() == 0 || text == null){
                    return;
                }else {
                    if (text.length() == 1){
                        et_content.setText("");
                    }
                    // Removes one character, so abc becomes ab and the field then shows ab.
                    text = text.substring(0, text.length() - 1);
                    et_content.setText(text);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only after creation.
        myBoardInputView.refresh();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LinearLayout ll =(LinearLayout)myBoardInputView.getView(BoardInputView.MyViewEnum.LL_FACE_INPUT_VIEW_HOLDER);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes the face panel holder when it is visible; otherwise it closes the
                // screen.
                if(ll.getVisibility() == View.VISIBLE){
                    hideKeyBoard();
                }else{
                    finish();
                }
                break;

            default:
                break;
        }
        return false;
    }

    //关闭面板和输入框
    public void hideKeyBoard(){
        InputMethodManager inputManager =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        et_input.clearFocus();
        inputManager.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
        // GONE also frees the holder's layout space, and it is the state onKeyDown checks before
        // deciding to finish.
        myBoardInputView.getView(BoardInputView.MyViewEnum.LL_FACE_INPUT_VIEW_HOLDER).setVisibility(View.GONE);
    }
}
