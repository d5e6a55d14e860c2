/*
 * Feeds a RecyclerView with one bar per HistoryDayBean. setData or setDataWithIndex stores the
 * list and a scale maximum, and onCreateViewHolder inflates R.layout.activity_item into a
 * DayViewHolder. onBindViewHolder then scales the bar's height to that maximum, picks its fill
 * from the value's band, and labels it with either a time or a step number. The list, maxValue and
 * showIndex are shared by every bind, so a change shows only when rows are bound again; both
 * setters request that through notifyDataSetChanged.
 */
package com.ralvizo.hejing.adapter2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvizo.hejing.R;
import com.ralvizo.hejing.bean.HistoryDayBean;
import com.ralvizo.hejing.ble.DateUtils;
import com.ralvizo.hejing.ble.DensityUtil;

import java.util.List;

public class HistoryDayAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * When true, rows are labelled with a step count instead of the bean's check time; only
     * setDataWithIndex changes it, so setData keeps whatever value was set before.
     */
    private boolean showIndex;
    private List<HistoryDayBean> data;
    /**
     * The value that maps to the full bar height; 0 makes bindItemView skip sizing, colouring and
     * labelling.
     */
    private double maxValue;
    private ItemClickListener listener;

    public void setData(List<HistoryDayBean> data, double maxValue) {
        this.data = data;
        notifyDataSetChanged();
        this.maxValue = maxValue;
    }

    public void setDataWithIndex(List<HistoryDayBean> data, double maxValue, boolean showIndex) {
        this.data = data;
        this.showIndex = showIndex;
        notifyDataSetChanged();
        this.maxValue = maxValue;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public HistoryDayAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates DayViewHolder instances.
        bindItemView((DayViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list, as before the first setData call, shows an empty chart.
        return data == null ? 0 : data.size();
    }

    public DayViewHolder inflateItemHolder(ViewGroup parent, int viewType) {
        DayViewHolder holder = new DayViewHolder(LayoutInflater.from(context).inflate(R.layout.activity_item, parent, false));
        return holder;
    }

    public void bindItemView(final DayViewHolder holder, int position) {
        // The side marker is hidden on every bind in this adapter.
        holder.barView.setVisibility(View.GONE);
        // With maxValue 0 the division below is avoided, and the row's height, fill and label stay
        // as any earlier bind of the recycled holder left them.
        if (maxValue != 0) {
            // Pixels per unit are the result of DensityUtil.dpToPx for 110, divided by maxValue.
            // If that returns 330 and maxValue is 500, factor is 0.66 and a value of 250 gives a
            // 165-pixel bar, truncated toward zero.
            double factor = DensityUtil.dpToPx(context, 110) / maxValue;
            int height = (int) (data.get(position).getCpValue() * factor);
            double cpValue = data.get(position).getCpValue();
            holder.valueText.setHeight(height);
            // Bands are upper-inclusive: 150 is green, 150.5 to 210 use shap_bg_1, up to 250 is
            // yellow, up to 300 uses shap_bg_2, up to 400 is orange, up to 500 uses shap_bg_3, and
            // anything above 500 is red, so solid colours and drawables alternate.
            if (cpValue <= 150) {
                holder.valueText.setBackgroundColor(context.getResources().getColor(R.color.green));
            } else if (cpValue > 150 && cpValue <= 210) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.shap_bg_1);
                holder.valueText.setBackground(drawable);
            } else if (cpValue > 210 && cpValue <= 250) {
                holder.valueText.setBackgroundColor(context.getResources().getColor(R.color.yellow));
            } else if (cpValue > 250 && cpValue <= 300) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.shap_bg_2);
                holder.valueText.setBackground(drawable);
            } else if (cpValue > 300 && cpValue <= 400) {
                holder.valueText.setBackgroundColor(context.getResources().getColor(R.color.orange));
            } else if (cpValue > 400 && cpValue <= 500) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.shap_bg_3);
                holder.valueText.setBackground(drawable);
            } else if (cpValue > 500) {
                holder.valueText.setBackgroundColor(context.getResources().getColor(R.color.red));
            }

            // Step labels are multiples of five starting at 5, so position 0 shows "5" and
            // position 3 shows "20".
            if (showIndex) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                // Replaces the label's layout params with wrap-content ones centred horizontally;
                // the else branch does not replace them, so a recycled holder keeps these params.
                holder.timeText.setLayoutParams(params);
                holder.timeText.setGravity(Gravity.CENTER);
                holder.timeText.setText((position + 1) * 5 + "");
            } else {
                // The check time is converted to a String before it is handed to
                // DateUtils.formatTime.
                holder.timeText.setText(DateUtils.formatTime(String.valueOf(data.get(position).getCheckTime())));
            }

        }
    }

    /**
     * Caches the views of one inflated activity_item row, so each bind reuses them instead of
     * calling findViewById again.
     */
    class DayViewHolder extends RecyclerView.ViewHolder {

        TextView valueText; //根据高度确定颜色图片
        TextView timeText;
        TextView nameText;
        View barView;
        LinearLayout container;


        public DayViewHolder(View view) {
            super(view);
            valueText = view.findViewById(R.id.item_tv);
            timeText = view.findViewById(R.id.time_tv);
            nameText = view.findViewById(R.id.name_tv);
            barView = view.findViewById(R.id.item_view);
            container = view.findViewById(R.id.item_ll);
        }
    }


}
