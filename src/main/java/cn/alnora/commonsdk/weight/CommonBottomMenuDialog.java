/*
 * Builds a bottom-sheet menu dialog. The Builder setters fill a Params holder with the title, menu
 * items, cancel text and cancel listener, and create() turns them into views. create() picks the
 * theme from showTitle, pins the window full-width to the bottom, and inflates a layout that holds
 * a cancel button and an item container. It then appends an optional title, each item and 1px
 * dividers in insertion order, choosing each item's background by its position. Cancel text and
 * cancel listener fall back to the layout's text and plain dismissal when unset.
 */
package cn.alnora.commonsdk.weight;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.alnora.commonsdk.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet whose theme resource goes straight to the parent; create() chooses between the
 * titled and untitled theme.
 */
public class CommonBottomMenuDialog extends BottomSheetDialog {
    public CommonBottomMenuDialog(Context context, int i) {
        super(context, i);
    }


    /**
     * One menu row: the label text and the listener attached to its TextView.
     */
    private static class MenuItem {
        public String text;
        public View.OnClickListener clickListener;

        public MenuItem(String t, View.OnClickListener listener) {
            this.text = t;
            this.clickListener = listener;
        }
    }

    /**
     * Holds what the Builder collects until create(); the Builder constructor sets context, which
     * the resource-based setters and create() both need.
     */
    public static class Params {
        private Context context;
        private String title;
        /**
         * Kept in the order addItem/addItemRes were called, which is also the top-to-bottom order
         * on screen.
         */
        private final List<MenuItem> items = new ArrayList<>();
        private View.OnClickListener cancelListener;
        private String cancelText;


    }

    public static class Builder {
        /**
         * Applied in create() both to back-press cancelling and to touches outside the sheet.
         */
        private boolean cancelable = true;
        /**
         * Only chooses the dialog theme; a title row appears only when the title is non-empty,
         * whatever this flag says.
         */
        private boolean showTitle = true;
        private final Params params = new Params();

        public Builder(Context context) {
            this.params.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setShowTitle(boolean showTitle) {
            this.showTitle = showTitle;
            return this;
        }

        public Builder addItem(String text, View.OnClickListener clickListener) {
            MenuItem menuItem = new MenuItem(text, clickListener);
            params.items.add(menuItem);
            return this;
        }

        public Builder setTitle(String title) {
            params.title = title;
            return this;
        }


        /**
         * Resolves the string right away through the Builder's context, so the resource is read
         * when the item is added, not at create().
         */
        public Builder addItemRes(int textRes, View.OnClickListener clickListener) {
            return addItem(params.context.getString(textRes), clickListener);
        }

        public Builder setCancelListener(View.OnClickListener cancelListener) {
            params.cancelListener = cancelListener;
            return this;
        }

        public Builder setCancelTextRes(int textRes) {
            this.params.cancelText = this.params.context.getString(textRes);
            return this;
        }

        public Builder setCancelText(String text) {
            this.params.cancelText = text;
            return this;
        }


        /**
         * 创建对话框
         *
         * @return Dialog
         */
        public CommonBottomMenuDialog create() {
            // Each call makes a new dialog with fresh views while the Builder keeps its items, so
            // calling create() again yields a second dialog with the same entries.
            final LayoutInflater inflater = LayoutInflater.from(this.params.context);
            final CommonBottomMenuDialog dialog = new CommonBottomMenuDialog(this.params.context,
                    showTitle ? R.style.comm_bottom_dialog : R.style.comm_bottom_no_title_dialog);
            Window window = dialog.getWindow();
            // Clearing the decor padding together with MATCH_PARENT width lets the sheet span edge
            // to edge.
            window.setWindowAnimations(R.style.comm_bottom_dialog_animation);
            window.getDecorView().setPadding(0, 0, 0, 0);
            //调整对话框位置
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wl);
            window.setGravity(Gravity.BOTTOM);
            // 设置主界面
            final View layout = inflater.inflate(R.layout.comm_dialog_bottom_menu, null);
            TextView cancelView = layout.findViewById(R.id.btn_cancel);
            ViewGroup layContainer = layout.findViewById(R.id.lay_container);
            ViewGroup.LayoutParams textLayoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ViewGroup.LayoutParams dividerLayoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            // Rounds density to whole pixels per dp before multiplying by 12: at density 2.75,
            // (int)(2.75 + 0.5) = 3, giving 36 px of vertical padding.
            int padding12 = (int) (1 * this.params.context.getResources().getDisplayMetrics().density + 0.5f) * 12;
            boolean hasTitle = false;
            // A null or empty title adds no title row, and the first item then takes the
            // top-rounded background.
            if (!TextUtils.isEmpty(this.params.title)) {
                hasTitle = true;
                //Title
                TextView titleView = new TextView(this.params.context);
                titleView.setLayoutParams(textLayoutParams);
                titleView.setGravity(Gravity.CENTER);
                titleView.setTextColor(ContextCompat.getColor(this.params.context, R.color.base_text_h1_black));
                titleView.setText(this.params.title);
                titleView.setTextSize(16f);
                titleView.setPadding(0, padding12, 0, padding12);
                titleView.setBackgroundResource(R.drawable.comm_dialog_selection_top);
                layContainer.addView(titleView);

                View divider = new View(this.params.context);
                divider.setLayoutParams(dividerLayoutParams);
                divider.setBackgroundColor(0xFFCED2D6);
                layContainer.addView(divider);
            }

            for (int j = 0; j < this.params.items.size(); j++) {
                final int i = j;
                MenuItem item = this.params.items.get(i);
                TextView textView = new TextView(this.params.context);
                textView.setLayoutParams(textLayoutParams);
                // With several items, the first gets the top shape, or the center shape when a
                // title sits above it. The last gets the bottom shape and the rest get the center
                // shape. A single item gets the singleton shape even under a title, and with no
                // items the loop adds nothing.
                int layBg = R.drawable.comm_dialog_selection_center;
                if (this.params.items.size() > 1) {
                    // 有多个项目
                    if (i == 0) {
                        // 第一个
                        layBg = hasTitle ? R.drawable.comm_dialog_selection_center
                                : R.drawable.comm_dialog_selection_top;
                    } else if (i == this.params.items.size() - 1) {
                        layBg = R.drawable.comm_dialog_selection_bottom;
                    }
                } else if (this.params.items.size() == 1) {
                    layBg = R.drawable.comm_dialog_selection_singleton;
                }
                textView.setBackgroundResource(layBg);
                textView.setPadding(0, padding12, 0, padding12);
                textView.setGravity(Gravity.CENTER);
                textView.setText(item.text);
                textView.setTextColor(ContextCompat.getColor(this.params.context, R.color.base_text_h1_black));
                textView.setTextSize(16f);
                // Only the caller's listener is attached; nothing here dismisses the dialog after
                // an item click.
                textView.setOnClickListener(item.clickListener);
                layContainer.addView(textView);
                // Dividers separate consecutive items; none follows the last item.
                if (i != this.params.items.size() - 1) {
                    View divider = new View(this.params.context);
                    divider.setLayoutParams(dividerLayoutParams);
                    divider.setBackgroundColor(0xFFCED2D6);
                    layContainer.addView(divider);
                }
            }

            // A null or empty cancel text keeps whatever text the layout defines.
            if (!TextUtils.isEmpty(this.params.cancelText)) {
                cancelView.setText(this.params.cancelText);
            }
            if (this.params.cancelListener != null) {
                cancelView.setOnClickListener(this.params.cancelListener);
            } else {
                // Without a custom listener the cancel button just dismisses; a custom listener
                // replaces this, so it has to dismiss the dialog itself if that is wanted.
                cancelView.setOnClickListener(v -> dialog.dismiss());
            }
            dialog.setContentView(layout);
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }

}
