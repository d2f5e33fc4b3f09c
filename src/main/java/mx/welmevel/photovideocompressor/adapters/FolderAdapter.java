/*
 * Supplies grid rows for a list of folders, each showing a thumbnail of the folder's first photo,
 * the folder's name and an item count. getView inflates a row only when no recycled view is
 * offered, binds a FolderViewHolder to it and keeps the holder in the view's tag so later calls
 * reuse it.
 */
package mx.welmevel.photovideocompressor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import mx.welmevel.photovideocompressor.R;
import mx.welmevel.photovideocompressor.models.FolderModel;

public class FolderAdapter extends BaseAdapter {
    private ArrayList<FolderModel> mFolders;
    private Context mContext;
    /**
     * Fixed pixel height applied to every row's thumbnail, while the width fills the row.
     */
    private int mHeightThumbnail;

    public FolderAdapter(Context context, ArrayList<FolderModel> folders, int thumbnailHeight) {
        mContext = context;
        mFolders = folders;
        mHeightThumbnail = thumbnailHeight;
    }

    @Override
    public int getCount() {
        return mFolders.size();
    }

    @Override
    public Object getItem(int i) {
        return mFolders.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids stay stable only while the list is unchanged.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FolderModel folder = mFolders.get(i);
        FolderViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.folder_item, viewGroup, false);
            viewHolder = new FolderViewHolder(view);
            // Sized once at inflation; recycled rows keep this height.
            viewHolder.image.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mHeightThumbnail));
            view.setTag(viewHolder);
        } else {
            viewHolder = (FolderViewHolder) view.getTag();
        }
        // Glide loads the file asynchronously into the reused ImageView, so each bind must set the
        // image again for the new position.
        Glide.with(mContext).load(new File(folder.getFirstPhoto().getPath())).into(viewHolder.image);
        viewHolder.folderName.setText(folder.getName());
        // The count is inserted into the n_images string resource as a format argument.
        viewHolder.count.setText(mContext.getString(R.string.n_images, folder.getCount()));
        return view;
    }

    public class FolderViewHolder {
        @BindView(R.id.thumbImage)
        ImageView image;
        @BindView(R.id.tvFolderName)
        TextView folderName;
        @BindView(R.id.tvImagesCount)
        TextView count;

        public FolderViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
