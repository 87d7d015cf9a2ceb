/*
 * Shows a grid of stickers from a StickerTypeList and reports taps to an outside listener.
 * setStickerTypeList must be called before the view is created, because onCreateView reads the
 * list and span count to build the GridLayoutManager and StickerGridAdapter. onDestroyView
 * releases the adapter, and a recreated view builds a fresh one.
 */
package app.sticker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.image.ImageItem;
import app.sticker.adapter.StickerGridAdapter;
import app.sticker.data.StickerTypeList;

import droid.quickgrid.quickgridcollage.R;

public class StickerFragment extends Fragment {
    private StickerGridAdapter adapter;
    private StickerTypeList stickerTypeList;
    private OnStickerSelectedListener listener;
    private int spanCount = 4;
    private RecyclerView recyclerView;
    /**
     * A value of -1 means no spacing override; any other value is passed to the adapter when the
     * view is built.
     */
    private int itemSpacing = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the attach flag has no effect, so the inflated layout is returned
        // unattached for the fragment to add.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.fragment_sticker, null, true);
        recyclerView = (RecyclerView) root.findViewById(R.id.sticker_content);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount, RecyclerView.VERTICAL, false));
        adapter = new StickerGridAdapter(getContext(), spanCount);
        adapter.setStickerSource(stickerTypeList);
        if(itemSpacing != -1) {
            adapter.setItemSpacing(itemSpacing);
        }
        adapter.setOnStickerClickListener(new StickerClickListener());
        recyclerView.setAdapter(adapter);
        return root;
    }

    class StickerClickListener implements StickerGridAdapter.OnStickerClickListener {

        @Override
        public void onStickerClick(ImageItem sticker, int position) {
            // Taps are dropped when no listener has been set.
            if(listener != null) {
                listener.onStickerSelected(sticker, position);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseAdapter();
    }

    public void releaseAdapter() {
        if(adapter != null) {
            adapter.release();
            adapter = null;
        }
        // Dropping this reference lets the RecyclerView be collected once the fragment's view is
        // gone.
        recyclerView = null;
    }

    public void setStickerTypeList(StickerTypeList stickerList, int spanCount) {
        this.stickerTypeList = stickerList;
        this.spanCount = spanCount;
    }

    public void setOnStickerSelectedListener(OnStickerSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnStickerSelectedListener {
        void onStickerSelected(ImageItem sticker, int position);
    }
}
