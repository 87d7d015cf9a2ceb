/*
 * Lists each typeface from InstaTextView.getTfList() as a row that shows the package's sample text
 * in that face, and applies a tapped face to the attached TextFixedView. A tap sets the view's
 * typeface, stores the index in the view's text drawer, and calls setSelectedIndex, which
 * refreshes the list so the matching row is drawn in the highlight colour.
 */
package droid.quickgrid.lib.instatextview.edit;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import droid.quickgrid.lib.instatextview.textview.InstaTextView;
import droid.quickgrid.lib.instatextview.textview.TextPackageUtils;
import droid.quickgrid.quickgridcollage.R;

import java.util.List;

public class FontListAdapter extends BaseAdapter {
    private Context context;
    private String sampleText;
    /**
     * The row drawn in the highlight colour; it starts at the first typeface.
     */
    private int selectedIndex = 0;
    private List<Typeface> typefaces;
    private TextFixedView textFixedView;

    public FontListAdapter(Context context) {
        this.context = context;
        this.typefaces = InstaTextView.getTfList();
        this.sampleText = TextPackageUtils.getSampleText(context.getPackageName());
    }

    public void setTextFixedView(TextFixedView textFixedView) {
        this.textFixedView = textFixedView;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.typefaces.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are identified only by their position, and the typeface is looked up from the list
        // where it is needed.
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        TextView textView;
        // New rows are inflated once and cache their TextView in a ViewHolder stored as the row's
        // tag; recycled rows reuse that holder.
        if (view == null) {
            view = (LinearLayout) ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.text_font_item_view, null);
            textView = (TextView) view.findViewById(R.id.font_name1);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.textView = textView;
            view.setTag(viewHolder);
        } else {
            textView = ((ViewHolder) view.getTag()).textView;
        }
        if (this.typefaces.size() > position) {
            textView.setText(this.sampleText);
            textView.setTypeface(this.typefaces.get(position));
            // The position goes on the TextView's own tag, separate from the row's ViewHolder tag,
            // so the click listener can tell which typeface was picked.
            textView.setTag(Integer.valueOf(position));
            textView.setOnClickListener(new FontItemClickListener());
        }
        // The colour is set on every bind so a recycled row does not keep a previous highlight.
        if (this.selectedIndex == position) {
            textView.setTextColor(this.context.getResources().getColor(R.color.font_select_color));
        } else {
            textView.setTextColor(this.context.getResources().getColor(R.color.text_color));
        }
        return view;
    }

    private static class ViewHolder {
        public TextView textView;

        private ViewHolder() {
        }
    }

    private class FontItemClickListener implements View.OnClickListener {
        private FontItemClickListener() {
        }

        @Override
        public void onClick(View view) {
            int index = ((Integer) view.getTag()).intValue();
            // setTextFixedView must have been called before any tap, since the attached view is
            // used here without a check.
            FontListAdapter.this.textFixedView.setTextTypeface(InstaTextView.getTfList().get(index));
            FontListAdapter.this.textFixedView.getTextDrawer().setTypefaceIndex(index);
            FontListAdapter.this.setSelectedIndex(index);
        }
    }
}
