/*
 * Builds a list of blurred thumbnails, one per distinct original image among the collage pieces,
 * and lets the user pick one as the background. The constructor collects unique image Uris and
 * starts BlurTask on a new thread. That task decodes, crops, blurs and lightens each image and
 * writes it to a numbered JPEG cache file. Only after the worker posts PostBlurRunnable to the
 * Handler does loaded turn true, so getItemCount reports 0 until then and binding reads the
 * finished files by position. A click sends the Uri at that position to OnBgSelectListener, and
 * recycleBitmaps frees holder bitmaps and deletes the cache files.
 */
package droid.quickgrid.quickgridcollage.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import droid.quickgrid.lib.collage.element.CollageItemView;
import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.activity.MemoryUtils;
import droid.quickgrid.quickgridcollage.application.CollageQuickApplication;
import droid.quickgrid.quickgridcollage.view.CollageOperationView;
import app.bitmap.BitmapDecoder;
import imagelib.base.util.bitmap.BitmapCropper;
import app.bitmap.BitmapRecycler;
import app.imageeffect.StackBlur;
import app.core.graphics.util.DensityUtil;
import app.storage.BitmapStorage;

import java.util.ArrayList;
import java.util.List;

public class BlurAdapter extends RecyclerView.Adapter<BlurAdapter.BlurHolder> {

    private Context context;
    /**
     * Fixed names bg_image_blur_cache0.jpg to bg_image_blur_cache19.jpg; entry i holds the blurred
     * thumbnail of uris index i.
     */
    private String[] cacheNames = new String[20];
    private List<BlurHolder> holders;
    private List<Uri> uris;
    /**
     * Bound to the thread that builds the adapter; the worker posts its completion back through
     * it.
     */
    private Handler handler = new Handler();
    private OnBgSelectListener selectListener;

    /**
     * Set by PostBlurRunnable through the handler and read by getItemCount; it stays false if the
     * worker fails before posting.
     */
    private boolean loaded = false;
    /**
     * Package-visible and created in the constructor before the thread starts.
     */
    Runnable blurTask;

    /**
     * Static, so every BlurAdapter and the static setSelectedPos share one selected position,
     * which starts at 0.
     */
    private static int selectedPos;

    private CollageOperationView.LoadingListener loadListener;

    public BlurAdapter(Context context, List<CollageItemView> items, CollageOperationView.LoadingListener listener) {
        this.blurTask = new BlurTask();
        this.context = context;
        this.holders = new ArrayList<>();
        this.uris = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            cacheNames[i] = "bg_image_blur_cache" + i + ".jpg";
        }
        // Keeps the first occurrence of each Uri by comparing toString values, preserving item
        // order and skipping views without a Uri. Example: items with Uris a, b, a give [a, b], so
        // cache file 1 holds b's thumbnail.
        if (items != null) {
            for (CollageItemView view : items) {
                Uri uri = view.getOriImageUri();
                if (uri != null) {
                    boolean isAdd = true;
                    for (Uri tempUri : uris) {
                        String added = tempUri.toString();
                        if (added != null && added.equals(uri.toString())) {
                            isAdd = false;
                            break;
                        }
                    }
                    if (isAdd) {
                        uris.add(uri);
                    }
                }
            }
        }
        // Set before the thread starts so the worker sees the listener when it calls
        // onLoadingStarted.
        setLoadListener(listener);
        new Thread(blurTask).start();
    }

    class BlurTask implements Runnable {

        @Override
        public void run() {
            if (uris != null) {
                // onLoadingStarted is called on the worker thread before any decoding.
                // onLoadingFinished is called on the main thread after all files are written.
                if (loadListener != null) {
                    loadListener.onLoadingStarted();
                }
                // Square thumbnail side passed to both decode and crop: 160, or 100 on narrow
                // screens.
                int targetSize = 160;
                if(MemoryUtils.isNarrowScreen()){
                    targetSize = 100;
                }
                for (int i = 0; i < uris.size(); i++) {
                    //获取Bitmap
                    Bitmap decoded = BitmapDecoder.decode(context, uris.get(i),targetSize);
                    //裁剪
                    Bitmap cropped = BitmapCropper.crop(decoded, targetSize,targetSize);
                    // The decoded source is freed as soon as crop returns, so only the cropped
                    // bitmap goes on to the blur.
                    if (decoded != null && !decoded.isRecycled()) {
                        decoded.recycle();
                    }
                    Bitmap blurred = null;
                    // If blurring throws, blurred stays null, and that null is what reaches
                    // saveJpegBitmap.
                    try {
                        blurred = StackBlur.blur(cropped, 11, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (blurred != null && !blurred.isRecycled()) {
                        Canvas canvas = new Canvas(blurred);
                        // Overlays white at alpha 51 of 255 to lighten the blurred thumbnail.
                        canvas.drawColor(Color.argb(51, 255, 255, 255));
                    }
                    // The file name index matches the uri index, which is what onBindViewHolder
                    // relies on.
                    BitmapStorage.saveJpegBitmap(cacheNames[i], blurred);
                    // Freed after saving; the list later reloads the thumbnail from the file.
                    if (blurred != null && !blurred.isRecycled()) {
                        blurred.recycle();
                    }
                }
                // List updates happen on the handler's thread, only after every file has been
                // written.
                handler.post(new PostBlurRunnable());
            }
        }

        class PostBlurRunnable implements Runnable {

            @Override
            public void run() {
                loaded = true;
                if (loadListener != null) {
                    loadListener.onLoadingFinished();
                }
                try {
                    // Exceptions here are printed and swallowed so a failed refresh doesn't escape
                    // the callback; the listener has already been told that loading ended.
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class BlurHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private View mask;
        private TextView nameText;

        public BlurHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.bg_icon_image);
            mask = v.findViewById(R.id.bg_icon_image_mask);
            nameText = (TextView) v.findViewById(R.id.bg_itme_name);
            nameText.setTypeface(CollageQuickApplication.gothamFont);

        }
    }

    /**
     * Notifies the new position, then the old one, so the mask moves between them.
     */
    private void updateSelection(int position) {
        int formerSelectPosition = selectedPos;
        selectedPos = position;
        notifyItemChanged(selectedPos);
        notifyItemChanged(formerSelectPosition);
    }

    /**
     * Changes the shared position without notifying any adapter; the change shows on the next
     * bind.
     */
    public static void setSelectedPos(int pos) {
        selectedPos = pos;
    }

    /**
     * Frees every holder's icon bitmap, then deletes all 20 cache names, including ones that were
     * never written.
     */
    public void recycleBitmaps() {
        for (BlurHolder holder : holders) {
            BitmapRecycler.recycleImageView(holder.icon);
        }
        for (String path : cacheNames) {
            BitmapStorage.deleteBitmap(path);
        }
    }

    @Override
    public void onBindViewHolder(BlurHolder holder, final int position) {
        // Frees the bitmap left from the previous bind before loading this position's file.
        BitmapRecycler.recycleImageView(holder.icon);
        holder.icon.setImageBitmap(BitmapStorage.loadBitmap(cacheNames[position]));
        // The label is one-based: position 0 shows B1.
        holder.nameText.setText("B" + (position + 1));

        if (position == selectedPos) {
            holder.mask.setVisibility(View.VISIBLE);
        } else {
            holder.mask.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time to pick the Uri. The highlight moves
                // only when a listener is set and the Uri is non-null.
                if (selectListener != null && uris != null) {
                    Uri uri = uris.get(position);
                    if (uri != null) {
                        selectListener.onUriSelected(uri);
                        updateSelection(position);
                    }
                }
            }
        });

        // Narrow screens drop the name's top margin, matching the smaller item built in
        // onCreateViewHolder.
        if(MemoryUtils.isNarrowScreen()){
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.nameText.getLayoutParams();
            lp.topMargin = 0;
            holder.nameText.setLayoutParams(lp);
        }
    }

    @Override
    public BlurHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_bg_image_item, null);

        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);

        // Narrow screens get a 70 dp wide item with a 50 dp square icon area.
        if(MemoryUtils.isNarrowScreen()){
            View layout = view.findViewById(R.id.root_layout);
            layout.setLayoutParams(new ViewGroup.LayoutParams(DensityUtil.dpToPx(context,70),ViewGroup.LayoutParams.MATCH_PARENT));
            layout.setMinimumWidth(DensityUtil.dpToPx(context,70));
            RelativeLayout.LayoutParams lp = null;
            int size = DensityUtil.dpToPx(context,50);
            lp = new RelativeLayout.LayoutParams(size,size);
            view.findViewById(R.id.bg_item_top_rl).setLayoutParams(new FrameLayout.LayoutParams(size,FrameLayout.LayoutParams.WRAP_CONTENT));
            view.findViewById(R.id.bg_item_layout).setLayoutParams(lp);

        }
        BlurHolder holder = new BlurHolder(view);
        holders.add(holder);
        return holder;
    }

    @Override
    public void onViewRecycled(BlurHolder holder) {
        // Frees the icon bitmap when a row is recycled; the next bind reloads it from the cache
        // file.
        BitmapRecycler.recycleImageView(holder.icon);
    }

    public void setSelectListener(OnBgSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setLoadListener(CollageOperationView.LoadingListener listener) {
        this.loadListener = listener;
    }


    /**
     * Receives the original image Uri, not the blurred cache file.
     */
    public interface OnBgSelectListener {

        void onUriSelected(Uri uri);
    }


    /**
     * Zero until PostBlurRunnable sets loaded, then the number of distinct Uris, so no row is
     * bound before its cache file exists.
     */
    @Override
    public int getItemCount() {
        //没有加载完毕，不要让外界获取
        return loaded ?  uris.size() : 0;
    }
}
