/*
 * Long-text editor. The caller's text arrives in the INPUT_CONTENT extra and is edited here; the
 * save title button returns the trimmed text under the same key with RESULT_OK and finishes. Both
 * the back arrow and the back key hide the keyboard and show DialogHelper's exit dialog instead of
 * closing directly. All setup is skipped when the base class reports isNeedRestart.
 */
package com.velrorix.ui.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.velrorix.R;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.utils.DialogHelper;
import com.velrorix.utils.UMUtils;

public class MsgMianBanActivity extends TTBaseActivity {
    @InjectView(R.id.et_input)
    EditText et_input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!super.isNeedRestart()) {
            View.inflate(this, R.layout.activity_msg_mianban, topContentView);
            String msg = getIntent().getStringExtra("INPUT_CONTENT");
            ButterKnife.inject(this, topContentView);
            // A null extra leaves the field empty; otherwise the text is filled in and the cursor
            // is placed at its end.
            if (msg != null) {
                et_input.setText(msg);
                et_input.setSelection(msg.length());
            }
            if (msg != null && !msg.isEmpty()) {
                et_input.setSelection(msg.length());
            }
            setLeftButton(R.drawable.back_default_btn);
            // The back arrow does not finish the activity itself; the exit dialog handles leaving.
            topLeftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyBoard();
                    DialogHelper.showExitDialog(MsgMianBanActivity.this);
                }
            });
            setRighTitleText("保存");
            setTitle("长文编辑");
            righTitleTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String content = et_input.getText().toString().trim();
                    // Input made only of whitespace trims to empty and is refused with a toast, so
                    // the caller never receives a blank result.
                    if (content.isEmpty()) {
                        showToast("输入不能为空");
                    } else {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("INPUT_CONTENT", content);
                        intent.putExtras(bundle);
                        setResult(Activity.RESULT_OK, intent);
                        // Hides the keyboard using the clicked view's window token before
                        // finishing.
                        InputMethodManager imm = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        // Records the click event 4_panel_2 through UMUtils only on a successful
                        // save.
                        UMUtils.markClickEvent(MsgMianBanActivity.this, "4_panel_2");
                        finish();
                    }
                }
            });
            TextWatcher observor = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Uses the untrimmed length, so spaces alone still pass true here even though
                    // saving them is refused.
                    setRightConfirm(et_input.getText().length() > 0);
                }
            };
            et_input.addTextChangedListener(observor);
            // Gives the save button its starting grey outline and font colour before any text
            // change occurs.
            righTitleTxt.setBackgroundResource(R.drawable.shape_grey_rect_stroke_radius);
            righTitleTxt.setTextColor(getResources().getColor(R.color.color_font_charactor));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                hideKeyBoard();
                DialogHelper.showExitDialog(this);

                break;
            default:
                break;
        }
        // Returns false for every key, including back, so none is reported as handled.
        return false;
    }

    @Override
    protected void onDestroy() {
        ButterKnife.reset(this);
        super.onDestroy();
    }

    /**
     * Used by both back paths, so the keyboard is hidden before the exit dialog appears.
     */
    public void hideKeyBoard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        et_input.clearFocus();
        inputManager.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
    }

}
