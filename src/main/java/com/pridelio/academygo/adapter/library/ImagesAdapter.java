/*
 * Shows images in a two-column card grid. Each image's height is scaled by its own factor, so
 * cards in the grid can have different heights. Images load through Glide, and each gets a
 * transition name from its id. Images that are not free are faded and disabled unless the user has
 * a library subscription, which is read once at construction. A click passes the image and its
 * ImageView to the listener.
 */
package com.pridelio.academygo.adapter.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pridelio.academygo.R;
import com.pridelio.academygo.helper.DisplayHelper;
import com.pridelio.academygo.model.LocalUser;
import com.pridelio.academygo.model.library.Image;

import io.realm.Realm;

import java.util.List;

public class ImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_ITEM = 1;

    private Context mContext;
    private List<Image> mImages;
    private ActionListener mActionListener;
    /**
     * The width of one image. For example, on a 1080px screen, if 24dp is 72px this is 540 − 72 =
     * 468px.
     */
    private final double mItemWidth;
    /**
     * Read once in the constructor, so a later change in the subscription shows only in a new
     * adapter.
     */
    private boolean isUserSubscribed;

    public ImagesAdapter(Context context, Realm realm, List<Image> images, ActionListener actionListener) {
        mContext = context;
        mImages = images;
        mActionListener = actionListener;
        isUserSubscribed = LocalUser.getUser().isLibrarySubscribed();

        // grid of 2 columns, each item width reduced by 24dp of spacing
        mItemWidth = DisplayHelper.getScreenWidth() / 2 - DisplayHelper.dpToPx(mContext, 24);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, null);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Image image = mImages.get(position);
        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // margins 4dp on left and right so it gives gutter of 8dp
        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardParams.setMargins(DisplayHelper.dpToPx(mContext, 4), DisplayHelper.dpToPx(mContext, 2),
                DisplayHelper.dpToPx(mContext, 4), DisplayHelper.dpToPx(mContext, 6));
        itemHolder.content.setLayoutParams(cardParams);

        // The tag gives onClick the image bound to this card.
        itemHolder.content.setTag(image);

        // set height dynamically
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (mItemWidth * image.getScaleFactor()));
        itemHolder.image.setLayoutParams(contentParams);
        // The name is unique per image id, so a shared element transition can pair this view with
        // the matching view on the next screen.
        itemHolder.image.setTransitionName("image_" + image.getId());

        Glide.with(mContext).load(image.getUrl()).into(itemHolder.image);

        itemHolder.title.setText(image.getTitle());
        itemHolder.category.setText(image.getCategoriesString());

        // Free images, or any image for a subscribed user, are shown enabled; the rest are faded
        // to 0.05 alpha.
        itemHolder.setEnabled(image.isFree() || isUserSubscribed);
    }

    @Override
    public int getItemCount() {
        return mImages.size();
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_ITEM;
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        FrameLayout root;
        CardView content;
        TextView category;
        ImageView image;
        TextView title;

        ItemHolder(View v) {
            super(v);
            root = v.findViewById(R.id.root);
            content = v.findViewById(R.id.content);
            category = v.findViewById(R.id.category);
            image = v.findViewById(R.id.image);
            title = v.findViewById(R.id.title);

            content.setOnClickListener(this);
        }

        /**
         * Enables or disables the title and category views and fades the image when disabled
         *
         * @param enabled true to enable, false to disable
         */
        public void setEnabled(boolean enabled) {
            title.setEnabled(enabled);
            category.setEnabled(enabled);
            image.setAlpha(enabled ? 1f : 0.05f);
        }

        @Override
        public void onClick(View v) {
            // Passes the ImageView along with the image, so the listener can use it, for example
            // as a transition source.
            mActionListener.onItemClick((Image) v.getTag(), image);
        }
    }

    public interface ActionListener {
        void onItemClick(Image image, ImageView imageView);
    }
}
