/*
 * Builds one class-member cell by inflating a head-and-name layout into itself, sizing its inner
 * container, showing the member's name and loading the portrait with Glide. The default head image
 * is used while the portrait loads and if it fails. Both constructors store the context, member
 * and optional layout params before calling initView, because initView reads all three.
 * setExtraCount turns the cell into an overflow marker that shows a plus-prefixed count.
 */
package cn.alnora.my.mvvm.view.weight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.weight.CommonCircleImageView;
import cn.alnora.my.R;
import cn.alnora.my.mvvm.model.entity.GetClassDetailResult;

import com.bumptech.glide.Glide;

public class StudentHeadNameView extends RelativeLayout {
    private CommonCircleImageView ivHead;
    private TextView tvName;
    private TextView tvShadow;
    private GetClassDetailResult.ClassMemberBean member;
    private RelativeLayout llHeadName;
    private Context context;
    /**
     * Optional sizing from the three-argument constructor; when null, initView uses the
     * one-fifth-width default.
     */
    private LinearLayout.LayoutParams layoutParams;


    public StudentHeadNameView(Context context, GetClassDetailResult.ClassMemberBean member) {
        super(context);
        this.context = context;
        this.member = member;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.my_view_head_name, this);
        ivHead = findViewById(R.id.iv_head);
        tvName = findViewById(R.id.tv_name);
        tvShadow = findViewById(R.id.tv_shadow);
        llHeadName = findViewById(R.id.ll_head_name);
        if (layoutParams == null) {
            // The default width is a fifth of the display width minus 30dp. With a 1080 px display
            // and dpToPx(30) returning 90, each cell is (1080 - 90) / 5 = 198 px wide, and its
            // height wraps the content.
            int widthPx = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - UiUtils.dpToPx(30);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widthPx / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
            llHeadName.setLayoutParams(layoutParams);
        } else {
            // The caller's LinearLayout params are copied into new RelativeLayout params, keeping
            // their width, height and margins.
            llHeadName.setLayoutParams(new RelativeLayout.LayoutParams(layoutParams));
        }
        tvName.setText(member.name);
        Glide.with(context)
                .load(member.imageUrl)
                .placeholder(cn.alnora.commonsdk.R.drawable.comm_icon_default_user_head)
                .error(cn.alnora.commonsdk.R.drawable.comm_icon_default_user_head)
                .into(ivHead);
    }

    public StudentHeadNameView(Context context, GetClassDetailResult.ClassMemberBean member, LinearLayout.LayoutParams layoutParams) {
        super(context);
        this.context = context;
        this.member = member;
        this.layoutParams = layoutParams;
        initView();
    }

    /**
     * Makes the shadow label visible with a leading plus, so a count of 7 shows "+7". Nothing here
     * hides the label again.
     */
    public void setExtraCount(int count) {
        tvShadow.setVisibility(VISIBLE);
        tvShadow.setText("+" + count);
    }
}
