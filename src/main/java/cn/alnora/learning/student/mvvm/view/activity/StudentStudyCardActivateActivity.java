/*
 * Lets the user type a study-card code and activate it. checkInitBundle styles a dark title bar.
 * createContentView2 inflates the layout, bolds the first six characters of the heading and paints
 * it with a horizontal gradient. A TextWatcher inserts hyphens as the code is typed or pasted,
 * aiming at six characters, hyphen, six characters, hyphen. The go button sends the field's text,
 * hyphens included, to the view model's activateStudyCard.
 */
package cn.alnora.learning.student.mvvm.view.activity;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import cn.alnora.basicres.ui.BaseActivity;
import cn.alnora.learning.student.R;
import cn.alnora.learning.student.mvvm.viewmodel.StudentStudyCardViewModel;

import com.xiaojinzi.component.anno.RouterAnno;

@RouterAnno(path = "student_study_card_activate")

public class StudentStudyCardActivateActivity extends BaseActivity<StudentStudyCardViewModel> {

    TextView tvUTalk;

    EditText codeInput;

    private void applyGradient(TextView textView) {
        // The gradient spans from x=0 to text size times character count, a rough width. For
        // example, 20px text with 10 characters spans 200px, and CLAMP keeps the end colour beyond
        // that.
        LinearGradient mLinearGradient = new LinearGradient(0, 0, textView.getPaint().getTextSize() * textView.getText().length(), 0,
                Color.parseColor("#ECD8C4"), Color.parseColor("#F6CFA3"), Shader.TileMode.CLAMP);
        textView.getPaint().setShader(mLinearGradient);
        textView.invalidate();
    }

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        setCenterTitle(getString(R.string.comm_activate));
        getTitleBar().applyDarkStyle();
        setCenterTitleColor(R.color.base_white);
        setBackIconColor(R.color.base_white);
        setTitleBarLineVisible(false);
        setTitleBarBackgroundColor(R.color.comm_color_study_card_bg_start);
        getRootContainer().setBackgroundColor(getResources().getColor(R.color.base_transparent));
        return super.checkInitBundle(bundle);
    }

    @Override
    protected View createContentView2() {
        View rootView = LayoutInflater.from(this).inflate(R.layout.leas_activity_study_card_activate, null);

        SpannableString spannableString = new SpannableString(getString(R.string.comm_u_talk_study_card));
        // The string resource must have at least six characters, or setSpan throws for the
        // out-of-range end.
        spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        tvUTalk = rootView.findViewById(R.id.tv_u_talk);
        codeInput = rootView.findViewById(R.id.et_code);

        tvUTalk.setText(spannableString);
        applyGradient(tvUTalk);

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int count) {
                StringBuilder stringBuilder = new StringBuilder(charSequence);
                int length = stringBuilder.length();
                if (count == 1) {
                    if (length == 6) {
                        if (!stringBuilder.toString().contains("-")) {
                            // Calling setText here fires this watcher again, with count equal to
                            // the whole new length, at least 7. That pass takes the paste branch
                            // and returns because the text now contains a hyphen, which stops the
                            // recursion.
                            codeInput.setText(stringBuilder.append('-'));
                            // setText moves the cursor to the start, so it is put back at the end.
                            codeInput.setSelection(stringBuilder.length());
                        }
                    } else if (length == 13) {
                        if (charSequence.toString().lastIndexOf('-') == 6) {//再输入1位会构成第二个-符号
                            codeInput.setText(stringBuilder.append('-'));
                            codeInput.setSelection(stringBuilder.length());
                        }
                    }
                } else if (count >= 6) {
                    if (charSequence.toString().contains("-")) {
                        return;
                    }
                    stringBuilder.insert(6, '-');
                    if (count >= 12)//粘贴超过12位时插入第二个-符号
                    {
                        stringBuilder.insert(13, '-');
                    }
                    codeInput.setText(stringBuilder.toString());
                    codeInput.setSelection(stringBuilder.length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        rootView.findViewById(R.id.tv_go).setOnClickListener(v ->{
            viewModel.activateStudyCard(codeInput.getText().toString());
        });

        return rootView;
    }

    @Override
    protected StudentStudyCardViewModel createViewModel() {
        return new ViewModelProvider(this).get(StudentStudyCardViewModel.class);
    }
}
