/*
 * Fills the guide's time header with one non-focusable cell per entry of a time-block list, each
 * showing that entry's string value. The first cell also draws a thin current-time line, placed by
 * the current minute on the same 5 dp per minute scale as the programme blocks. getEPGStartHour
 * reads the hour back from the first entry's text.
 */
package com.torlatix.epig;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

public class TimesAdapter extends RecyclerView.Adapter<TimesAdapter.ViewHolder> {

    public final static String TAG = "TimesAdapter";

    private Context mContext;

    /**
     * A raw list whose entries are used only through their string form; getEPGStartHour needs the
     * first entry's text to start with a two-digit hour.
     */
    private ArrayList mTimeBlockList;

    public TimesAdapter(Context context, ArrayList timeBlockList) {
        this.mContext = context;
        this.mTimeBlockList = timeBlockList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_time_block, parent, false);

        view.setFocusable(false);
        view.setFocusableInTouchMode(false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvTimeBlock.setText(String.valueOf(mTimeBlockList.get(position)));
        if(position == 0) {
            int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);
            // The line is 0.5 dp wide and 40 dp tall, and its left margin is the minute times 5
            // dp: at 20:17 it sits 85 dp into the first block.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, mContext.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, mContext.getResources().getDisplayMetrics()));
            layoutParams.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, currentMinute * 5, mContext.getResources().getDisplayMetrics()), 0, 0, 0);
            holder.viewCurrentTimeLine.setLayoutParams(layoutParams);
            holder.viewCurrentTimeLine.setVisibility(View.VISIBLE);
        } else {
            holder.viewCurrentTimeLine.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mTimeBlockList.size();
    }

    /**
     * Replaces the stored list only when its contents differ; the adapter is not notified here, so
     * rows show new text only when they are bound again.
     */
    public void updateAllTimeBlocks(ArrayList newTimeblockList) {
        if(!newTimeblockList.equals(mTimeBlockList)) {
            mTimeBlockList = newTimeblockList;
        }
    }

    public int getEPGStartHour() {
        // "09:00" becomes "09", loses the leading zero and gives 9, while "21:00" gives 21; text
        // shorter than two characters makes substring throw.
        String time = mTimeBlockList.get(0).toString().substring(0,2);
        if(time.startsWith("0")) {
            time = time.substring(1,2);
            return Integer.parseInt(time);
        } else {
            return Integer.parseInt(mTimeBlockList.get(0).toString().substring(0,2));
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTimeBlock;
        private View viewCurrentTimeLine;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvTimeBlock = itemView.findViewById(R.id.tv_time_block);
            viewCurrentTimeLine = itemView.findViewById(R.id.current_time_line);
        }
    }
}
