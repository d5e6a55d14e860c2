/*
 * Feeds a RecyclerView with one bar per HistoryDayArrayBean, built from the same activity_item row
 * as the day chart. setData stores the list and the scale maximum and requests a rebind. Each bind
 * shows or hides the row's marker from the bean's flag, and sizes and colours the bar against
 * maxValue. It also fills in the environment name and check time, and wires a click on the row
 * container to the registered ItemClickListener. The listener is read at bind time, so one set
 * after rows are bound reaches them only when they are bound again.
 */
package com.ralvizo.hejing.adapter2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvizo.hejing.R;
import com.ralvizo.hejing.bean.HistoryDayArrayBean;
import com.ralvizo.hejing.ble.DateUtils;
import com.ralvizo.hejing.ble.DensityUtil;
import com.ralvizo.hejing.ble.LogUtil;

import java.util.List;

public class HistoryDayArrayAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<HistoryDayArrayBean> data;
    /**
     * The bean value that fills the full bar height; 0 skips sizing, colouring and both text
     * labels.
     */
    private double maxValue;
    private ItemClickListener listener;

    public void setData(List<HistoryDayArrayBean> data, double maxValue) {
        this.data = data;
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

    public HistoryDayArrayAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ArrayViewHolder instances.
        bindItemView((ArrayViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list, as before the first setData call, shows an empty chart.
        return data == null ? 0 : data.size();
    }

    public ArrayViewHolder inflateItemHolder(ViewGroup parent, int viewType) {
        ArrayViewHolder holder = new ArrayViewHolder(LayoutInflater.from(context).inflate(R.layout.activity_item, parent, false));
        return holder;
    }

    public void bindItemView(final ArrayViewHolder holder, int position) {
        // INVISIBLE, unlike GONE, keeps the marker's space, so a row's layout is the same whether
        // or not its flag is set.
        if (data.get(position).isFlag()) {
            holder.barView.setVisibility(View.VISIBLE);
        } else {
            holder.barView.setVisibility(View.INVISIBLE);
        }
        if (maxValue != 0) {
            // Same scaling as the day chart: with a factor of 0.66, a value of 300 gives a
            // 198-pixel bar, truncated toward zero.
            double factor = DensityUtil.dpToPx(context, 110) / maxValue;
            int height = (int) (data.get(position).getCpValue() * factor);
            // cpValue is an int here, so the bands below cover whole numbers: up to 150 is green,
            // 151 to 210 use shap_bg_1, 211 to 250 are yellow, 251 to 300 use shap_bg_2, 301 to
            // 400 are orange, 401 to 500 use shap_bg_3, and 501 and up are red.
            int cpValue = data.get(position).getCpValue();
            // This branch only logs; a value at or above the maximum still gets a height from the
            // same product, so its bar reaches or exceeds the full-scale height.
            if (data.get(position).getCpValue() >= maxValue) {
                LogUtil.logInfo("------> height: " + data.get(position).getCpValue() + "/" + maxValue);
            }
            holder.valueText.setHeight(height);
            //根据不同的范围，设置图形背景色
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


            // TextUtils.isEmpty is true for null as well as an empty name, so both get the fixed
            // default label; the name and time are set only when maxValue is non-zero.
            if (TextUtils.isEmpty(data.get(position).getEnvname())) {
                holder.nameText.setText("室內");
            } else {
                holder.nameText.setText(data.get(position).getEnvname());
            }
            holder.timeText.setText(DateUtils.formatTime(data.get(position).getCheckTime()));
        }

        // Each bind installs a new click listener over the previous one, so a recycled row never
        // calls back with its old item.
        if (listener != null) {
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's position at click time rather than the bound position,
                    // since items can move after binding; this local shadows the method parameter.
                    int position = holder.getLayoutPosition();
                    listener.onItemClick(holder.itemView, position);
                }
            });
        }

    }

    /**
     * Caches the views of one inflated activity_item row, so each bind reuses them instead of
     * calling findViewById again.
     */
    class ArrayViewHolder extends RecyclerView.ViewHolder {

        TextView valueText; //根据高度确定颜色图片
        TextView timeText;
        TextView nameText;
        View barView;
        LinearLayout container;


        public ArrayViewHolder(View view) {
            super(view);
            valueText = view.findViewById(R.id.item_tv);
            timeText = view.findViewById(R.id.time_tv);
            nameText = view.findViewById(R.id.name_tv);
            barView = view.findViewById(R.id.item_view);
            container = view.findViewById(R.id.item_ll);

        }
    }


}
