/*
 * Places labels, marker icons and round avatar images along a horizontal axis, each at a
 * percentage of the view's measured width. It keeps three lists: coordinate labels go into one
 * container, while tip texts and tip heads share the other. onLayout re-applies all three lists on
 * each pass. Each setter rebuilds its container only when that container is empty or it is given a
 * different list instance, and placement is skipped while the width is still 0, so views appear
 * after a layout pass has measured the view. Middle coordinate labels are nudged away from the
 * first and last labels to limit overlap.
 */
package cn.alnora.commonsdk.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import cn.alnora.commonsdk.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class CommonCoordinateView extends RelativeLayout {
    private static final String TAG = "CommonCoordinateView";

    /**
     * One point on the axis: percent is the horizontal position within the width, and text is
     * either the label or, for heads, the image source passed to Glide.
     */
    public static class CoordinateItem {
        public CoordinateItem(@IntRange(from = 0, to = 100) int percent, @NonNull String text) {
            this.percent = percent;
            this.text = text;
        }

        private CoordinateItem() {
        }

        /**
         * Position within the coordinate list; setCoordinateTexts writes it and addTipView reads
         * it to treat the first and last entries specially.
         */
        public int index;
        public int percent;
        public String text;
    }

    private RelativeLayout tipContainer;
    private RelativeLayout coordinateContainer;
    private List<CoordinateItem> coordinateItems = new ArrayList<>();
    private List<CoordinateItem> tipTexts = new ArrayList<>();
    private List<CoordinateItem> tipHeads = new ArrayList<>();


    public CommonCoordinateView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Inflated with this view as parent, so the layout's children attach directly.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.comm_coordinate_view, this);
        tipContainer = root.findViewById(R.id.rl_tip);
        coordinateContainer = root.findViewById(R.id.rl_coordinate);
    }


    /**
     * firstTipWidth is the first label's box width and lastTipEnd is the width minus the last
     * label's box; both reset on each coordinate rebuild and bound where middle labels may sit.
     */
    private int firstTipWidth;
    private int lastTipEnd;

    private void addTipText(CoordinateItem coordinateItem) {
        addTipView(coordinateItem, tipContainer,
                R.layout.comm_coordinate_tip_item);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The setters need the measured width, so calling them here fills the containers once the
        // width is known, and their identity checks stop later passes from rebuilding.
        setCoordinateTexts(coordinateItems);
        setTipTexts(tipTexts);
        setTipHeads(tipHeads);
    }

    public void setCoordinateTexts(@NonNull List<CoordinateItem> coordinateItems) {
        // The same list object with views already present means there is nothing to redo; a new
        // list, even with equal contents, forces a rebuild.
        if (coordinateContainer.getChildCount() > 0 &&
                this.coordinateItems == coordinateItems) {
            return;
        }
        coordinateContainer.removeAllViews();
        this.coordinateItems = coordinateItems;
        firstTipWidth = 0;
        lastTipEnd = 0;
        int size = this.coordinateItems.size();
        if (size == 0) {
            return;
        }
        // The first and last entries are placed before the middle ones so that their bounds are
        // known when the middle labels are clamped.
        CoordinateItem first = this.coordinateItems.get(0);
        first.index = 0;
        addCoordinateItem(first);
        CoordinateItem end = this.coordinateItems.get(size - 1);
        end.index = size - 1;
        addCoordinateItem(end);
        for (int i = 1; i < size - 1; i++) {
            CoordinateItem middle = this.coordinateItems.get(i);
            middle.index = i;
            addCoordinateItem(middle);
        }
    }


    public void setTipHeads(@NonNull List<CoordinateItem> tipHeads) {
        if (tipContainer.getChildCount() > 0 &&
                this.tipHeads == tipHeads) {
            return;
        }
        // This container is shared with setTipTexts, so clearing it here also removes the tip text
        // views.
        tipContainer.removeAllViews();
        this.tipHeads = tipHeads;
        for (CoordinateItem coordinateItem : this.tipHeads) {
            addHeadView(coordinateItem, tipContainer, R.layout.comm_coordinate_tip_head_item);
        }
    }

    public void setTipTexts(@NonNull List<CoordinateItem> tipTexts) {
        if (tipContainer.getChildCount() > 0 && this.tipTexts == tipTexts) {
            return;
        }
        tipContainer.removeAllViews();
        this.tipTexts = tipTexts;
        for (CoordinateItem coordinateItem : this.tipTexts) {
            addTipText(coordinateItem);
        }
    }


    /**
     * Before measurement this returns without adding anything; onLayout later calls back through
     * the setters.
     */
    private void addTipView(CoordinateItem coordinateItem, RelativeLayout container, int layout) {
        int width = getMeasuredWidth();
        if (width == 0) {
            return;
        }
        View v = LayoutInflater.from(getContext()).inflate(layout, container, false);
        TextView textView = v.findViewById(R.id.tv_tip);
        ImageView coordinate = v.findViewById(R.id.iv_icon);
        RelativeLayout.LayoutParams coordinateParams = (RelativeLayout.LayoutParams) coordinate.getLayoutParams();
        textView.setText(coordinateItem.text);
        float tipWidth = textView.getPaint().measureText(coordinateItem.text);
        // The box is the wider of the text and the icon, so centering uses whichever is larger.
        float boxWidth = Math.max(tipWidth, coordinateParams.width);
        // Centers the box on the percent point: width 1000, percent 30 and box 80 give 300 - 40 =
        // 260.
        int percentPX = (int) (width * coordinateItem.percent / 100.0f - boxWidth / 2f);
        container.addView(v);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        int left = 0;
        // Negative positions clamp to 0 and the right side clamps to width minus box, which keeps
        // the box inside the view.
        if (percentPX > 0) {
            float maxLeft = width - boxWidth;
            left = (int) Math.min(percentPX, maxLeft);
        }
        params.setMarginStart(left);
        // Middle entries are pushed clear of the end labels. With width 1000, a first box of 80
        // and a last box of 100, a middle item at 5% with box 60 moves from 20 to 90, and one at
        // 95% moves from 920 to 830.
        if (coordinateItem.index > 0 && coordinateItem.index < coordinateItems.size() - 1) {
            if (params.getMarginStart() < firstTipWidth) {
                params.setMarginStart(firstTipWidth + 10);
            } else if (params.getMarginStart() + boxWidth > lastTipEnd) {
                params.setMarginStart((int) (lastTipEnd - boxWidth - 10));
            }
        }
        v.setLayoutParams(params);
        if (coordinateItem.index == 0) {
            firstTipWidth = (int) boxWidth;
        }
        if (coordinateItem.index == coordinateItems.size() - 1) {
            lastTipEnd = (int) (width - boxWidth);
        }
        // When the text is wider than the icon, the icon aligns to the text's start at 0%, to its
        // end at 100%, and to its center otherwise.
        if (tipWidth > coordinateParams.width) {
            if (coordinateItem.percent == 0) {
                coordinateParams.addRule(ALIGN_START, R.id.tv_tip);
            } else if (coordinateItem.percent == 100) {
                coordinateParams.addRule(ALIGN_END, R.id.tv_tip);
            } else {
                coordinateParams.addRule(CENTER_HORIZONTAL);
            }
            coordinate.setLayoutParams(coordinateParams);
        }
    }

    private void addCoordinateItem(CoordinateItem coordinateItem) {
        addTipView(coordinateItem, coordinateContainer, R.layout.comm_coordinate_item);
    }

    private void addHeadView(CoordinateItem coordinateItem, RelativeLayout container, int layout) {
        int width = getMeasuredWidth();
        if (width == 0) {
            return;
        }
        View v = LayoutInflater.from(getContext()).inflate(layout, container, false);
        ImageView coordinate = v.findViewById(R.id.iv_head);
        // Loads the text as an image source with a circle crop; on failure a circle-cropped
        // default head drawable is shown.
        Glide.with(getContext()).load(coordinateItem.text).error(Glide.with(getContext())
                .load(R.drawable.comm_icon_default_user_head).apply(RequestOptions.bitmapTransform(new CircleCrop())))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(coordinate);
        // Takes the icon's layout-param width as the box width, so the centering math relies on
        // the layout giving the icon a fixed pixel width.
        int boxWidth = coordinate.getLayoutParams().width;
        int percentPX = (int) (width * coordinateItem.percent / 100.0f - boxWidth / 2f);
        container.addView(v);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        int left = 0;
        if (percentPX > 0) {
            int maxLeft = (int) (width - boxWidth);
            left = Math.min(percentPX, maxLeft);
        }
        params.setMarginStart(left);
        v.setLayoutParams(params);
    }

    public CommonCoordinateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CommonCoordinateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
}
