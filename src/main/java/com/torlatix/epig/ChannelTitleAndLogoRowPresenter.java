package com.torlatix.epig;

import android.content.Context;
import android.graphics.Color;
import androidx.annotation.CallSuper;
import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * ChannelTitleAndLogoRowPresenter is used to generate Views and bind Objects to them on demand
 */
public class ChannelTitleAndLogoRowPresenter extends Presenter {
    private static final String TAG = "ChannelTitleAndLogoRowPresenter";

    private Context mContext;

    /**
     * These are static and reassigned on every onCreateViewHolder, so all instances of this
     * presenter share the same values.
     */
    private static int sSelectedBackgroundColor;
    private static int sDefaultBackgroundColor;
    private View.OnFocusChangeListener mOnFocusChangeListener;

    public ChannelTitleAndLogoRowPresenter(Context context) {
        // One listener is shared by every row; it recolors whichever view gained or lost focus.
        mOnFocusChangeListener = new View.OnFocusChangeListener() {
            //Focus listener to change background color
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (hasFocus) {
                    updateChannelTitleAndLogoRowBackgroundColor(view, true);
                } else {
                    updateChannelTitleAndLogoRowBackgroundColor(view, false);
                }
            }
        };

        mContext = context;
    }

    private static void updateChannelTitleAndLogoRowBackgroundColor(View view, boolean selected) {

        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;

        view.setBackgroundColor(color);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_title_and_logo_row, parent, false);

        // The row is at least as wide as the parent at creation time. If the parent has not been
        // laid out yet, getWidth is 0 and no minimum applies.
        view.setMinimumWidth(parent.getWidth());

        view.setOnFocusChangeListener(mOnFocusChangeListener);
        // The colors are in #AARRGGBB form. Alpha 0x66 (102 of 255, about 40%) keeps both colors
        // translucent.
        sDefaultBackgroundColor = Color.parseColor("#663d3d3d");
        sSelectedBackgroundColor = Color.parseColor("#66ffe680");

        // A new view has no focus, so it starts with the default color.
        updateChannelTitleAndLogoRowBackgroundColor(view, false);

        return new ViewHolder(view);
    }

    @CallSuper
    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // Set channel info when binding ViewHolder

        Channel channel = (Channel) item;
        final ViewHolder vh = (ViewHolder) viewHolder;

        vh.mChannelTitle.setText(channel.getTvgName());

        if (channel.getTvgLogo() != null) {
            // The logo is loaded as a Bitmap into the view, which cancels the row's earlier load
            // and clears its earlier logo. A channel without a logo only gets that clearing.
            Glide.with(mContext).asBitmap().load(channel.getTvgLogo()).into(vh.mChannelLogo);
        } else {
            Glide.with(mContext).clear(vh.mChannelLogo);
        }
    }

    @CallSuper
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        // Perform cleanup of resources bound to viewHolder when it is detached from window

        final ViewHolder vh = (ViewHolder) viewHolder;
        // Only the title is cleared here.
        vh.mChannelTitle.setText(null);
    }

    /**
     * Looks up the title and logo views once per row, so binding does not search the layout again.
     */
    public class ViewHolder extends Presenter.ViewHolder {
        public TextView mChannelTitle;
        public ImageView mChannelLogo;

        public ViewHolder(View view) {
            super(view);
            mChannelTitle = view.findViewById(R.id.channel_title);
            mChannelLogo = view.findViewById(R.id.channel_logo);
        }
    }
}
