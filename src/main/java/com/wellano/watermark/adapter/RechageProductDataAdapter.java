/*
 * Builds each product card in code and keeps one selected position across rebinds.
 * onCreateViewHolder creates a vertical LinearLayout with three text views. onBindViewHolder fills
 * them from the RechageBean and draws the outline from selectedPosition. A click moves
 * selectedPosition, rebinds the old and new cards and notifies the listener. updateData replaces
 * the list and resets the selection to 0 when it would fall past the end.
 */
package com.wellano.watermark.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zsxf.framework.bean.RechageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The membership products of the purchase screen, one card each: name, sale price and the list
 * price struck through. The selected card is outlined; a tap selects it and reports its position.
 */
public class RechageProductDataAdapter extends RecyclerView.Adapter<RechageProductDataAdapter.ViewHolder> {

    private static final int COLOR_SELECTED = Color.parseColor("#FF8A00");
    private static final int COLOR_NORMAL = Color.parseColor("#DDDDDD");

    private final Context context;
    /**
     * The constructor keeps the caller's list object, while updateData keeps a copy of the list it
     * is given.
     */
    private List<RechageBean> list;
    /**
     * This starts at 0, so the first product shows as selected before any tap, and no click is
     * reported for that default.
     */
    private int selectedPosition = 0;
    private OnItemClickListener onItemClickListener;

    public RechageProductDataAdapter(Context context, List<RechageBean> list) {
        this.context = context;
        this.list = list == null ? new ArrayList<>() : list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Shows a new product list. The selection stays where it was when the new list is long
     * enough, else it goes back to the first product.
     */
    public void updateData(List<RechageBean> data) {
        list = data == null ? new ArrayList<>() : new ArrayList<>(data);
        // For example, with position 3 selected and a new list of 2 items, the selection goes back
        // to 0. With an empty list it is also 0, although getItemCount is then 0.
        if (selectedPosition >= list.size()) {
            selectedPosition = 0;
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER);
        int padding = dp(10);
        card.setPadding(padding, padding, padding, padding);
        // Each card is 110 dp wide with a 6 dp margin on every side, and its height follows its
        // three lines of text.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(dp(110), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(dp(6), dp(6), dp(6), dp(6));
        card.setLayoutParams(params);

        TextView name = text(15, Color.parseColor("#333333"));
        TextView salePrice = text(22, COLOR_SELECTED);
        TextView price = text(12, Color.parseColor("#999999"));
        // The list price is struck through by adding the strike flag to the paint's existing
        // flags.
        price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        card.addView(name);
        card.addView(salePrice);
        card.addView(price);
        return new ViewHolder(card, name, salePrice, price);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RechageBean bean = list.get(position);
        holder.name.setText(bean.getProductName());
        // Both prices are the bean values placed after the ¥ sign, with no number formatting.
        holder.salePrice.setText("¥" + bean.getSalePrice());
        holder.price.setText("¥" + bean.getPrice());

        boolean selected = position == selectedPosition;
        // A new background is built on each bind, because the outline changes only through
        // rebinding.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(8));
        background.setColor(selected ? Color.parseColor("#FFF4E5") : Color.WHITE);
        background.setStroke(dp(selected ? 2 : 1), selected ? COLOR_SELECTED : COLOR_NORMAL);
        holder.itemView.setBackground(background);
        holder.itemView.setSelected(selected);

        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time rather than captured at bind, so it stays correct
            // after items move. NO_POSITION means the holder is no longer bound to an item.
            int clicked = holder.getAdapterPosition();
            if (clicked == RecyclerView.NO_POSITION) {
                return;
            }
            int previous = selectedPosition;
            selectedPosition = clicked;
            // Both the old and the new card are rebound, so only one of them shows the outline.
            // Tapping the selected card rebinds it twice and still reports the click.
            notifyItemChanged(previous);
            notifyItemChanged(clicked);
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(clicked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private TextView text(int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private int dp(int value) {
        // Converts dp to pixels and rounds the result. For example, 10 dp at density 2.75 is 27.5,
        // which rounds to 28.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView salePrice;
        final TextView price;

        ViewHolder(LinearLayout itemView, TextView name, TextView salePrice, TextView price) {
            super(itemView);
            this.name = name;
            this.salePrice = salePrice;
            this.price = price;
        }
    }
}
