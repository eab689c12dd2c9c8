/*
 * Adapts a plain list so that each entry appears as one line of text in a RecyclerView. Each row
 * is inflated from a fixed layout, and its single TextView gets the string form of the element at
 * that position; the rows themselves never take focus.
 */
package com.torlatix.epig;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class DatesAdapter extends RecyclerView.Adapter<DatesAdapter.ViewHolder> {

    public static final String TAG = "DatesAdapter";
    private Context mContext;
    /**
     * Raw list kept by reference and read again at every bind and count, so changes to it show
     * only after the adapter is notified.
     */
    private ArrayList mDateBlockList;

    public DatesAdapter(Context context, ArrayList dateBlockList) {
        mContext = context;
        mDateBlockList = dateBlockList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvDateBlock;

        public ViewHolder(View view) {
            super(view);
            tvDateBlock = view.findViewById(R.id.tv_date_block);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_date_block, parent, false);
        // Rows take no focus, so D-pad navigation passes over the date rows instead of stopping on
        // them.
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // String.valueOf accepts any element type, and a null element appears as "null".
        holder.tvDateBlock.setText(String.valueOf(mDateBlockList.get(position)));
    }

    @Override
    public int getItemCount() {
        return mDateBlockList.size();
    }
}
