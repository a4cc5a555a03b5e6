/*
 * Places child views left to right and starts a new row when the next child and its margins would
 * pass the available width. onMeasure splits the children into rows and records each row's height
 * in shared lists. onLayout then walks those lists to position the children and clears them, so
 * each layout pass depends on the measure pass before it. Tags are TextViews inflated from a
 * layout the caller supplies, one for each string. Every child must carry MarginLayoutParams,
 * because both passes cast to that type.
 */
package cn.alnora.commonsdk.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CommonTagLayout extends ViewGroup {
    private String tag = "FlowLayout";
    /**
     * These counters only number the log lines.
     */
    private int measureCount = 0;
    private int layoutCount = 0;

    public CommonTagLayout(Context context) {
        this(context, (AttributeSet) null);
    }

    public CommonTagLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTagLayout(Context context,AttributeSet attrs,int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addTags(int layoutId, String... tags){
        LayoutInflater mInflater=LayoutInflater.from(getContext());
        for (String title : tags){
            // Inflating with this as the parent, without attaching, makes generateLayoutParams
            // build MarginLayoutParams from the layout's attributes, so the margins are kept.
            TextView tv  = (TextView) mInflater.inflate(layoutId,this,false);
            tv.setText(title);
            addView(tv);
        }
        invalidate();
    }

    public void addTags(int layoutId, List<String> tags){
        LayoutInflater mInflater=LayoutInflater.from(getContext());
        for (String title : tags){
            TextView tv  = (TextView) mInflater.inflate(layoutId,this,false);
            tv.setText(title);
            addView(tv);
        }
        invalidate();
    }

    public void removeAllTags(){
        removeAllViews();
    }

    public void clearTags(){
        removeAllTags();
    }

    /**
     * Replaces the current tags with the given ones.
     */
    public void setTags(int layoutId, List<String> tags){
        // The old tags are removed first so that they don't stay in front of the new ones.
        removeAllTags();
        addTags(layoutId, tags);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
       // Gives XML-inflated children MarginLayoutParams, which the measure and layout passes cast
       // to.
       return new MarginLayoutParams(getContext(),attrs);
    }

    /**
     * Written by onMeasure and read, then cleared, by onLayout. rowHeights.get(i) is the height of
     * rows.get(i) including vertical margins, and currentRow is the row being filled.
     */
    private List<List<View>> rows = new ArrayList<>();
    private List<Integer> rowHeights = new ArrayList<>();
    private List<View> currentRow = new ArrayList<>();

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.i(tag, "onLayout: "+layoutCount++);
        int currentTop  = getPaddingTop();
        int currentLeft = getPaddingLeft();
        int rowCount = rows.size();
        for (int i = 0; i < rowCount; i++) {
            List<View> row = rows.get(i);
            int rowSize = row.size();
            for (int j = 0; j < rowSize; j++) {
                View child = row.get(j);
                LayoutParams lp=child.getLayoutParams();
                MarginLayoutParams mp= (MarginLayoutParams) lp;
                // Each child starts at the running x position plus its own left margin, and at the
                // row top plus its top margin.
                int left = currentLeft+mp.leftMargin;
                int top = currentTop+mp.topMargin;
                int right = left + child.getMeasuredWidth();
                int bottom = top + child.getMeasuredHeight();
                child.layout(left,top,right,bottom);
                //下一个 left ： 当前 left + child.width + margin
                currentLeft += child.getMeasuredWidth()+mp.leftMargin+mp.rightMargin;
            }
            //换行
            currentLeft = getPaddingLeft();
            // Rows are stacked by their recorded heights, and the tallest child's margins are
            // already included.
            currentTop += rowHeights.get(i);
        }
        // Once cleared, a layout pass that follows without a new measure pass places nothing.
        rows.clear();
        rowHeights.clear();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.i(tag, "onMeasure: "+measureCount ++);
        // Reset so that repeated measure passes don't add rows on top of earlier ones.
        rows.clear();
        rowHeights.clear();
        currentRow.clear();

        int widthModel = MeasureSpec.getMode(widthMeasureSpec);
        int heightModel = MeasureSpec.getMode(heightMeasureSpec);

        // Content width inside the padding. Example: a 1000px spec with 20px padding on each side
        // leaves 960px.
        int maxWidth  = MeasureSpec.getSize(widthMeasureSpec) - (getPaddingLeft()+getPaddingRight());
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);

        int targetWidth = 0;
        int targetHeight = 0;
        int currentRowWidth = 0,rowHeight =0;
        int cCount = getChildCount(); // 获取子 view 的数量
        //遍历测量子 view
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            // Each child is measured against the full width spec with zero width used, regardless
            // of how full the current row is.
            measureChildWithMargins(child,widthMeasureSpec,0,heightMeasureSpec,0);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            MarginLayoutParams mp = (MarginLayoutParams) child.getLayoutParams();
            int childRealWidth = childWidth+mp.leftMargin+mp.rightMargin;
            int childRealHeight = childHeight+mp.topMargin+mp.bottomMargin;
            //宽度超出，需要换行，将本行移到rows里面，并记录
            if (currentRowWidth+childRealWidth > maxWidth){
                //本行的宽度实时最大的
                targetWidth = Math.max(targetWidth,currentRowWidth);
                //总的高度增加
                targetHeight += rowHeight;

                // Example: with maxWidth 960, a row already 900 wide and a child 100 wide with
                // margins, 900 + 100 = 1000 > 960, so the row is stored and the child starts a new
                // one. A first child wider than maxWidth also lands here, storing an empty row of
                // height 0.
                rows.add(currentRow);
                rowHeights.add(rowHeight);
                //换新一行
                currentRow = new ArrayList<>();
                currentRow.add(child);
                currentRowWidth = childRealWidth;
                rowHeight = childRealHeight;
            }
            else {
                // The row's height is its tallest child, margins included.
                currentRow.add(child);
                //记录行高
                rowHeight = Math.max(rowHeight,childRealHeight);
                currentRowWidth += childRealWidth;
            }
            // 单独处理, 当最后一行尺寸够了, 但是并没有超出最大宽度, 需要在测量完成的时候调整一次总宽度
            if (i == cCount -1 ){
                //本行的宽度实时最大的
                targetWidth = Math.max(targetWidth,currentRowWidth)+getPaddingRight()+getPaddingLeft();
                //总的高度增加
                targetHeight += rowHeight;

                // The last row is stored only here. With no children the loop never runs, so the
                // rows stay empty and targetWidth stays 0, without padding.
                rows.add(currentRow);
                rowHeights.add(rowHeight);
            }
        }

        // With EXACTLY, maxWidth plus padding gives back the spec width. Otherwise the widest row
        // plus padding is used, not capped at the spec size. Example: rows of height 60 and 50
        // with 10px vertical padding give 130.
        setMeasuredDimension(widthModel == MeasureSpec.EXACTLY?maxWidth+getPaddingRight() + getPaddingLeft():targetWidth,
                heightModel == MeasureSpec.EXACTLY?maxHeight:targetHeight+ (getPaddingTop() + getPaddingBottom()));

    }
}
