/*
 * Supplies grid cells for a list of VideoModel items. A cell is inflated only when no recycled one
 * is offered, and its thumbnail is reached through a holder stored as the view's tag. The
 * thumbnail is loaded with Glide straight from the video's file path.
 */
package mx.welmevel.photovideocompressor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import mx.welmevel.photovideocompressor.R;
import mx.welmevel.photovideocompressor.models.VideoModel;

/**
 * Grid adapter for videos. Each cell shows the video's thumbnail in a square of the column width.
 */
public class VideoAdapter extends BaseAdapter {
    private ArrayList<VideoModel> mVideos;
    private Context mContext;
    /**
     * Pixel height for each thumbnail, taken from the column width.
     */
    private int mSizeThumbnail;

    public VideoAdapter(Context context, ArrayList<VideoModel> videos, int columnWidth) {
        mContext = context;
        mVideos = videos;
        mSizeThumbnail = columnWidth;
    }

    @Override
    public int getCount() {
        return mVideos.size();
    }

    @Override
    public Object getItem(int i) {
        return mVideos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        VideoModel video = mVideos.get(i);
        VideoViewHolder viewHolder;
        // A recycled view already carries its holder as its tag, so inflation and field lookup
        // happen once per cell view.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.video_item, viewGroup, false);
            viewHolder = new VideoViewHolder(view);
            viewHolder.image.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mSizeThumbnail));
            view.setTag(viewHolder);
        } else {
            viewHolder = (VideoViewHolder) view.getTag();
        }
        // Loaded on every call, recycled or not, so a reused cell shows the current video rather
        // than the previous one.
        Glide.with(mContext).load(new File(video.getPath())).into(viewHolder.image);
        return view;
    }

    public class VideoViewHolder {
        @BindView(R.id.thumbImage)
        ImageView image;

        public VideoViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
