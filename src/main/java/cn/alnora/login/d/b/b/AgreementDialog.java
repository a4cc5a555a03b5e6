/*
 * Builds the privacy-terms dialog. A TextView shows a resource text in which six clickable spans,
 * three per line, open the register agreement, user agreement and privacy policy pages in
 * CommonWebViewActivity. That text goes into a TwoButtonDialog that takes its two listeners from
 * the Builder, has a custom bold title, and cannot be cancelled by the back key or an outside tap.
 * Callers chain builder(), setContext and the listener setters, then build().
 */
package cn.alnora.login.d.b.b;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.mvvm.view.activity.CommonWebViewActivity;
import cn.alnora.commonsdk.weight.TwoButtonDialog;
import cn.alnora.login.R;
import cn.alnora.login.c.ApiUrls;

/**
 * <pre>
 *     desc   : 隐私条款列表 Dialog
 * </pre>
 */
public class AgreementDialog {

    /**
     * Each call returns a fresh Builder whose fields are all null, so setContext must run before
     * build.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Holds the context used to create the views and the dialog and to start the web pages, plus
     * the two listeners passed unchanged to TwoButtonDialog.
     */
    public static class Builder {
        private Context context;
        private TwoButtonDialog.ButtonClickListener assentListener;
        private TwoButtonDialog.ButtonClickListener notUseListener;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setAssentListener(TwoButtonDialog.ButtonClickListener assentListener) {
            this.assentListener = assentListener;
            return this;
        }

        public Builder setNotUseListener(TwoButtonDialog.ButtonClickListener notUseListener) {
            this.notUseListener = notUseListener;
            return this;
        }

        /**
         * Assembles the spans, the text view and the dialog in that order. The dialog is returned
         * without being shown, so the caller must call show() on it.
         */
        public Dialog build() {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // Every span below is placed by a fixed character offset into this text. If its
            // wording changes in any language, the offsets must change with it. If the text is
            // shorter than 135 characters, setSpan throws IndexOutOfBoundsException.
            builder.append(UiUtils.getStringById(R.string.lgn_user_agreement_content));

            /**
             * 注册协议
             */
            ClickableSpan registerAgreement = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // The page address travels in the "webview_url" extra. The other five spans do
                    // the same with their own addresses.
                    Intent intent = new Intent(context, CommonWebViewActivity.class);
                    intent.putExtra("webview_url", ApiUrls.SSO_HOST + "/sso/registerAgreement.html");
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // super applies the paint's link color and an underline first; the next two
                    // lines replace them with the primary color and no underline.
                    super.updateDrawState(ds);
                    ds.setColor(UiUtils.getColor(R.color.base_colorPrimary));
                    ds.setUnderlineText(false);
                }
            };

            /**
             * 用户协议
             */
            ClickableSpan userAgreement = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // new Intent() followed by setClass has the same effect as the two-argument
                    // constructor in the first span.
                    Intent intent = new Intent();
                    intent.putExtra("webview_url","https://app.vendor.example/privacyApp/agreement.html");
                    intent.setClass(context, CommonWebViewActivity.class);
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(UiUtils.getColor(R.color.base_colorPrimary));
                    ds.setUnderlineText(false);
                }
            };

            /**
             * 隐私政策
             */
            ClickableSpan privacySpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("webview_url","https://app.vendor.example/privacyApp/privacy.html");
                    intent.setClass(context, CommonWebViewActivity.class);
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(UiUtils.getColor(R.color.base_colorPrimary));
                    ds.setUnderlineText(false);
                }
            };

            // A span object can sit in a Spannable only once, and setting it again just moves it,
            // so the second line needs its own three instances.
            ClickableSpan registerAgreement2 = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("webview_url",ApiUrls.SSO_HOST + "/sso/registerAgreement.html");
                    intent.setClass(context, CommonWebViewActivity.class);
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(UiUtils.getColor(R.color.base_colorPrimary));
                    ds.setUnderlineText(false);
                }
            };

            ClickableSpan userAgreement2 = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("webview_url","https://app.vendor.example/privacyApp/agreement.html");
                    intent.setClass(context, CommonWebViewActivity.class);
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(UiUtils.getColor(R.color.base_colorPrimary));
                    ds.setUnderlineText(false);
                }
            };

            ClickableSpan privacySpan2 = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("webview_url","https://app.vendor.example/privacyApp/privacy.html");
                    intent.setClass(context, CommonWebViewActivity.class);
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(UiUtils.getColor(R.color.base_colorPrimary));
                    ds.setUnderlineText(false);
                }
            };

            // 第一行的填充
            builder.setSpan(registerAgreement, 21, 36, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // Offsets are start-inclusive and end-exclusive, so 21–36, 37–50 and 51–62 cover 15,
            // 13 and 11 characters, with one character between neighbours. EXCLUSIVE_INCLUSIVE
            // matters only if text is later inserted at a span's end, which never happens here.
            builder.setSpan(userAgreement, 37, 50, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(privacySpan, 51, 62, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // 第二行填充
            builder.setSpan(registerAgreement2, 93, 108, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // The second line repeats the lengths 15, 13 and 11, but leaves two characters before
            // the privacy span at 124.
            builder.setSpan(userAgreement2, 109, 122, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(privacySpan2, 124, 135, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            // 17dp side margins and a 10dp top margin. The params are RelativeLayout ones, so the
            // container that addContent puts the TextView in must accept them.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = UiUtils.dpToPx(17);
            params.rightMargin = UiUtils.dpToPx(17);
            params.topMargin = UiUtils.dpToPx(10);
            TextView tv = new TextView(context);
            tv.setLayoutParams(params);
            // Without a unit argument, setTextSize takes scaled pixels, so the text follows the
            // user's font scale.
            tv.setTextSize(14);
            tv.setTextColor(UiUtils.getColor(R.color.base_text_h2_black));
            tv.setText(builder);
            // Without LinkMovementMethod, taps on the text are never dispatched to the
            // ClickableSpans.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            // A color of 0 is fully transparent, so pressing a link shows no highlight band.
            tv.setHighlightColor(0);

            TwoButtonDialog dialog = new TwoButtonDialog(context, assentListener, notUseListener);
            dialog.addContent(tv);
            // With both flags off, neither the back key nor a tap outside dismisses the dialog,
            // leaving its two buttons as the way out.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setConfirmText(UiUtils.getStringById(R.string.lgn_user_agreement_assent));
            dialog.setCancelText(UiUtils.getStringById(R.string.lgn_user_agreement_not_use));
            TextView title = dialog.getTitleView();
            // The cast requires the title's parent to be a LinearLayout. The edited params are set
            // again at the end of this block so the new top margin is applied.
            LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) title.getLayoutParams();
            titleParams.topMargin = UiUtils.dpToPx(15);
            title.setText(UiUtils.getStringById(R.string.lgn_user_agreement_privacy_policy));
            title.setTextSize(15);
            title.setTextColor(UiUtils.getColor(R.color.base_text_h1_black));
            title.setBackgroundResource(R.drawable.comm_bg_dialog_top_corner_white);
            // Fake bold emboldens through the paint, so no bold typeface is needed.
            title.getPaint().setFakeBoldText(true);
            title.setLayoutParams(titleParams);

            // The caller receives the plain Dialog type and has no further access to the
            // TwoButtonDialog setters.
            return dialog;
        }
    }
}
