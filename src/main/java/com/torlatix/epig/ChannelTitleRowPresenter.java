/*
 * Builds the text rows of a channel list, each showing one channel's name. Rows are inflated from
 * a layout, stretched to at least the parent's width, and recolored by a shared focus listener: a
 * focused row gets the highlight color and loses it when focus leaves. Unbinding clears the title
 * text.
 */
package com.torlatix.epig;

import android.content.Context;
import android.graphics.Color;
import androidx.annotation.CallSuper;
import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * ChannelTitleRowPresenter is used to generate Views and bind Objects to them on demand
 */
public class ChannelTitleRowPresenter extends Presenter {
    private static final String TAG = "ChannelTitleRowPresenter";

    private Context mContext;

    private static int sSelectedBackgroundColor;
    private static int sDefaultBackgroundColor;
    private View.OnFocusChangeListener mOnFocusChangeListener;

    /**
     * One listener instance is shared by every row this presenter creates.
     */
    public ChannelTitleRowPresenter(Context context) {
        mOnFocusChangeListener = new View.OnFocusChangeListener() {
            //Focus listener to change background color
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (hasFocus) {
                    updateChannelTitleRowBackgroundColor(view, true);
                } else {
                    updateChannelTitleRowBackgroundColor(view, false);
                }
            }
        };

        mContext = context;
    }

    private static void updateChannelTitleRowBackgroundColor(View view, boolean selected) {

        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;

        view.setBackgroundColor(color);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_title_row, parent, false);

        // Uses the parent's width at inflation time; if the parent has not been laid out yet this
        // is 0 and sets no real minimum.
        view.setMinimumWidth(parent.getWidth());

        view.setOnFocusChangeListener(mOnFocusChangeListener);
        // Colors are in #AARRGGBB form with the same 0x66 alpha, so rows stay partly transparent;
        // being static, they are reassigned on each row creation.
        sDefaultBackgroundColor = Color.parseColor("#663d3d3d");
        sSelectedBackgroundColor = Color.parseColor("#66ffe680");

        // New rows start unfocused and keep the default color until focus arrives.
        updateChannelTitleRowBackgroundColor(view, false);

        return new ViewHolder(view);
    }

    @CallSuper
    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // Set channel info when binding ViewHolder

        Channel channel = (Channel) item;
        final ViewHolder vh = (ViewHolder) viewHolder;

        vh.mChannelTitle.setText(channel.getTvgName());

    }

    @CallSuper
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        // Perform cleanup of resources bound to viewHolder when it is detached from window

        final ViewHolder vh = (ViewHolder) viewHolder;
        vh.mChannelTitle.setText(null);
    }

    /**
     * Keeps the title view found once at creation, so each bind reuses it instead of searching the
     * layout again.
     */
    public class ViewHolder extends Presenter.ViewHolder {
        public TextView mChannelTitle;

        public ViewHolder(View view) {
            super(view);
            mChannelTitle = view.findViewById(R.id.channel_title);
        }
    }
}
