/*
 * Builds leanback image cards for channels, showing the logo, number and name, the first upcoming
 * programme title, and a star badge when the channel is a favorite. Favorite status is tested by
 * building a FavoriteChannel from the channel's name, number, group index and playlist index and
 * checking it against the stored list. A long press toggles that status: it updates UserData and,
 * on Android O and later, adds or removes a matching program in a home screen channel. It then
 * notifies ChannelsLab so other views can refresh.
 */
package com.torlatix.epig;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * A CardPresenter is used to generate Views and bind Objects to them on demand.
 * It contains an ImageCardView
 */
public class CardPresenter extends Presenter {
    private static final String TAG = "CardPresenter";

    private static final int CARD_WIDTH = 320;
    private static final int CARD_HEIGHT = 256;
    /**
     * Static, so they are shared by every instance and reloaded from resources each time a view
     * holder is created.
     */
    private static int sSelectedBackgroundColor;
    private static int sDefaultBackgroundColor;
    private Drawable mDefaultCardImage;

    /**
     * Assigned in onCreateViewHolder; binding relies on a holder having been created first, as the
     * Presenter contract provides.
     */
    private ChannelsLab channelsLab;

    private UserData mUserData;

    private static void updateCardBackgroundColor(ImageCardView view, boolean selected) {
        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;

        // Both background colors should be set because the view's background is temporarily visible
        // during animations.
        view.setBackgroundColor(color);
        view.findViewById(R.id.info_field).setBackgroundColor(color);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        channelsLab = ChannelsLab.get(parent.getContext());
        mUserData = UserData.getInstance(parent.getContext());

        sDefaultBackgroundColor = ContextCompat.getColor(parent.getContext(),
                R.color.default_background);
        sSelectedBackgroundColor = ContextCompat.getColor(parent.getContext(),
                R.color.selected_background);

        mDefaultCardImage = ContextCompat.getDrawable(parent.getContext(), R.drawable.movie);

        ImageCardView cardView = new ImageCardView(parent.getContext(), 4) {

            // Selection changes repaint the background before the card's own selection handling
            // runs.
            @Override
            public void setSelected(boolean selected) {
                updateCardBackgroundColor(this, selected);
                super.setSelected(selected);
            }

        };

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        updateCardBackgroundColor(cardView, false);
        cardView.setMainImageScaleType(ImageView.ScaleType.FIT_CENTER);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {

        // Set card info when binding ViewHolder
        final Channel channel = (Channel) item;
        final String channelName = channel.getTvgName();
        final int channelNo = channel.getTvgChNo();
        final int indexOfM3U = channel.getM3UIndexOfGroup();
        // The channel carries only its group title, so the group index is found from that title
        // within the channel's playlist.
        int indexOfGroup = channelsLab.getGroupIndexByTitle(indexOfM3U, channel.getGroupTitle());
        // A fresh object with no home screen program id; it serves for list lookups and, when a
        // favorite is added, as the stored entry.
        final FavoriteChannel fc = new FavoriteChannel(channelName, channelNo, indexOfGroup, indexOfM3U);
        final ImageCardView cardView = (ImageCardView) viewHolder.view;
        cardView.setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT);

        if (channel.getTvgLogo() != null) {
            Glide.with(viewHolder.view.getContext()).load(channel.getTvgLogo()).into(cardView.getMainImageView());
        }

        // List.contains compares with FavoriteChannel.equals, so a match depends on the fields
        // that method uses.
        if (mUserData.getFavoriteChannels().contains(fc)) {
            cardView.setBadgeImage(cardView.getContext().getDrawable(R.drawable.star_favorite));
        } else {
            cardView.setBadgeImage(null);
        }

        // A channel number of -1 means none: channel 7 named News shows "7 - News", while a
        // channel without a number shows just "News".
        if (channel.getTvgChNo() != -1) {
            cardView.setTitleText(channel.getTvgChNo() + " - " + channel.getTvgName());
        } else {
            cardView.setTitleText(channel.getTvgName());
        }

        // null means the channel has no EPG data and leaves the line blank; an empty list shows an
        // error text; otherwise the first programme's first title is shown.
        if (channel.getProgrammeListNext24Hours() != null) {
            if (channel.getProgrammeListNext24Hours().size() > 0) {
                cardView.setContentText(channel.getProgrammeListNext24Hours().get(0).getTitle().get(0));
            } else {
                cardView.setContentText("Invalid EPG data");
            }
        } else {
            cardView.setContentText("");
        }

        cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Context context = cardView.getContext();
                // -1 marks that no home screen channel id is known; below Android O it stays -1
                // and no home screen calls are made.
                long hsChannelIdLong = -1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    hsChannelIdLong = Utilities.getHomeScreenChannelId(context);
                }
                if (mUserData.getFavoriteChannels().contains(fc)) {
                    cardView.setBadgeImage(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The stored entry is fetched because fc was built fresh and lacks the
                        // program id saved when the favorite was added.
                        int indexOfFC = mUserData.getFavoriteChannels().indexOf(fc);
                        FavoriteChannel theFC = mUserData.getFavoriteChannels().get(indexOfFC);
                        long hsProgramId = theFC.getHomeScreenChannelProgramId();
                        Utilities.deleteProgramFromHomeScreenChannel(context, hsProgramId);
                    }
                    mUserData.removeFromFavorites(fc);
                } else {
                    cardView.setBadgeImage(context.getDrawable(R.drawable.star_favorite));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Creates the home screen channel on first use and reads its id again
                        // before adding the program to it.
                        if(hsChannelIdLong == -1) {
                            Utilities.createHomeScreenChannel(context);
                            hsChannelIdLong = Utilities.getHomeScreenChannelId(context);
                        }
                        long programId = Utilities.addProgramToHomeScreenChannel(context, hsChannelIdLong, channel.getTvgName(), channel.getTvgLogo());
                        // The id is set before addToFavorites so a later removal can find and
                        // delete the same program.
                        fc.setHomeScreenChannelProgramId(programId);
                    }
                    mUserData.addToFavorites(fc);
                }
                // Runs after both adding and removing, so listeners are told of every change.
                channelsLab.invokeOnFavoriteChannelsModified();
                return true;
            }
        });

    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        // Remove references to images so that the garbage collector can free up memory
        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
    }

}
