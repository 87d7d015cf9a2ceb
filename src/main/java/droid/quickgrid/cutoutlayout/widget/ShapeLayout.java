/*
 * Inflates a panel holding a horizontally scrolling RecyclerView of shape thumbnails backed by a
 * ShapeAdapter. Clicks are reported through the listener forwarded by setOnItemClickListener, and
 * the adapter also moves its own selection marker.
 */
package droid.quickgrid.cutoutlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import droid.quickgrid.cutoutlayout.widget.adapter.ShapeAdapter;
import droid.quickgrid.quickgridcollage.R;

public class ShapeLayout extends FrameLayout {

    private RecyclerView shapeList;
    private LinearLayoutManager layoutManager;
    private ShapeAdapter adapter;


    public ShapeLayout(@NonNull Context context) {
        this(context,null);
    }

    public ShapeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * All constructors end here, so inflation happens whether the view is built in code or from
     * XML.
     */
    public ShapeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_shape, this, true);
        shapeList = (RecyclerView) findViewById(R.id.shape_list);
        // A horizontal LinearLayoutManager lays the 80dp-wide items out in one scrolling row.
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        shapeList.setLayoutManager(layoutManager);
        adapter = new ShapeAdapter(getContext());
        shapeList.setAdapter(adapter);
    }

    /**
     * The adapter is created in the constructor, so the listener is always forwarded. It can be
     * set at any time, because each click reads the adapter's current listener.
     */
    public void setOnItemClickListener(ShapeAdapter.OnItemClickListener onItemClickListener) {
        if(adapter != null){
            adapter.setOnItemClickListener(onItemClickListener);
        }
    }
}
