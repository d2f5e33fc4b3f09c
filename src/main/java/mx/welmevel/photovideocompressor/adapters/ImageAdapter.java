/*
 * Supplies grid cells for a list of media items, each an image thumbnail with a selection checkbox
 * that mirrors the item's isSelected flag. getView reuses recycled views through an
 * ImageViewHolder kept in the view's tag, and notifyItemChanged reruns that binding on one visible
 * cell so a changed selection shows without rebuilding the grid.
 */
package mx.welmevel.photovideocompressor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import mx.welmevel.photovideocompressor.R;
import mx.welmevel.photovideocompressor.models.MediaModel;

public class ImageAdapter extends BaseAdapter {
    private ArrayList<MediaModel> mImages;
    private Context mContext;
    /**
     * Pixel height given to every thumbnail; the width fills the cell.
     */
    private int mSizeThumbnail;
    public ImageAdapter(Context context, ArrayList<MediaModel> images, int thumbnailSize) {
        mContext = context;
        mImages = images;
        mSizeThumbnail = thumbnailSize;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public Object getItem(int i) {
        return mImages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MediaModel image = mImages.get(i);
        ImageViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.image_item, viewGroup, false);
            viewHolder = new ImageViewHolder(view);
            // Sized once at inflation; recycled cells keep this height.
            viewHolder.image.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mSizeThumbnail));
            view.setTag(viewHolder);
        } else {
            viewHolder = (ImageViewHolder) view.getTag();
        }
        // Set on every bind because a recycled view still shows the checkbox state of the item it
        // last held.
        viewHolder.checkBox.setChecked(image.isSelected());
        Glide.with(mContext).load(new File(image.getPath())).into(viewHolder.image);
        return view;
    }

    /**
     * Returns the adapter's own list, so changes a caller makes to it, such as selection flags,
     * show on the next bind.
     */
    public ArrayList<MediaModel> getItems() {
        return mImages;
    }

    /**
     * Rebinds the given view in place from the item at i. The view should be one this adapter
     * produced, since a null view inflates a new cell that is then discarded.
     */
    public void notifyItemChanged(int i, View view, ViewGroup viewGroup) {
        getView(i, view, viewGroup);
    }

    public class ImageViewHolder {
        @BindView(R.id.thumbImage)
        ImageView image;
        @BindView(R.id.selectionCheckBox)
        CheckBox checkBox;

        public ImageViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
