/*
 * Lists magazine templates in a two-column staggered grid with a tab strip that both follows the
 * scroll position and drives it. Tapping a template opens GalleryActivity with the template's
 * index and image count. Tab taps and scrolling share two fields: scrolling is true from a tab tap
 * until the list goes idle, which stops recycle callbacks from moving the tab, and currentTab
 * records the selected tab. Scrolling past a small offset swaps the top bar for a gradient header.
 */
package droid.quickgrid.quickgridcollage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import lib.collage.base.activity.BaseActivity;
import app.core.graphics.util.DensityUtil;

import lib.collage.resource.background.MagazineManager;
import lib.collage.resource.background.MagazineTemplate;

import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.application.CollageQuickApplication;
import droid.quickgrid.quickgridcollage.widget.MagzineTabStripView;
import droid.quickgrid.quickgridcollage.widget.adapter.MagazineAdapter;

public class SelectMagzineActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private MagazineAdapter magzineAdapter;
    private StaggeredGridLayoutManager layoutManager;
    private MagzineTabStripView tabStrip;
    /**
     * True from a tab tap until the next idle scroll state; while true, recycled items do not
     * change the selected tab.
     */
    private boolean scrolling=false;
    /**
     * Holds a tab number; MagzineSelectListener takes it from a template's image count.
     */
    private int currentTab;
    private View topBar;
    private View gradientHead;

    private void initViews() {
        ((TextView)findViewById(R.id.app_logo_txt)).setTypeface(CollageQuickApplication.gothamFont);

        findViewById(R.id.btn_back).setOnClickListener(new CloseClickListener());

        recyclerView = (RecyclerView)findViewById(R.id.grid_view);
        layoutManager=new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        magzineAdapter = new MagazineAdapter(CollageQuickApplication.appContext);
        recyclerView.setAdapter(magzineAdapter);

        // Side padding is 1.5% of screen width, so a 1080 px wide screen gets 16 px on each side.
        int paddingPix = (int) (DensityUtil.getScreenWidth(this) * 0.015f);
        recyclerView.setPadding(paddingPix, 0, paddingPix, 0);
        topBar=findViewById(R.id.top_bar);
        gradientHead=findViewById(R.id.gradient_head);

        tabStrip=(MagzineTabStripView)findViewById(R.id.magzine_tab);
        tabStrip.setListener(new TabSelectListener());

        magzineAdapter.setOnItemClickListener(new ItemClickListener());
        // The recycled-item callback is what keeps the tab strip in step with manual scrolling.
        magzineAdapter.setOnItemRecycledListener(new MagzineSelectListener());

        recyclerView.addOnScrollListener(new ScrollListener());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_magzine);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The adapter's bitmaps are released before the adapter reference is dropped.
        if (magzineAdapter != null) {
            magzineAdapter.releaseBitmaps();
        }
        magzineAdapter = null;
        recyclerView.setAdapter(null);
        if (recyclerView != null) {
            recyclerView = null;
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter position doubles as the template index; the gallery gets it as the
            // selection id, the template's image count as the photo limit, and 2 as the start key.
            MagazineTemplate magazine = MagazineManager.getInstance(CollageQuickApplication.appContext).getMagazine(position);
            Intent intent = new Intent(CollageQuickApplication.appContext, GalleryActivity.class);
            intent.putExtra("select_id_key", position);
            intent.putExtra("max_select_pic_key", magazine.getImageCount());
            intent.putExtra("start_activity_key", 2);
            startActivity(intent);
        }
    }

    class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            SelectMagzineActivity.this.finish();
        }
    }

    class MagzineSelectListener implements MagazineAdapter.OnItemRecycledListener{
        @Override
        public void onItemRecycled(MagazineTemplate magazine) {
            // The tab number equals the recycled template's image count, so a template needing 3
            // images selects tab 3; selectTab runs only when that number differs from currentTab.
            if(magazine!=null&&!scrolling) {
                int tabIndex=magazine.getImageCount();
                if (currentTab != tabIndex) {
                    currentTab = tabIndex;
                    tabStrip.selectTab(currentTab);
                }
            }
        }
    }

    class TabSelectListener implements MagzineTabStripView.TabSelectListener{
        // first adapter position of each tab
        int[] pageStarts={1,14,24,40,48};
        @Override
        public void onTabSelected(int tab) {
            scrolling=true;
            // Tab 1 scrolls to position 0; other tabs look up pageStarts[tab-1], so tab 3 gives
            // 24. Moving up to an earlier tab targets that position, and moving down targets three
            // past it, 27 here.
            if(tab==1){
                layoutManager.smoothScrollToPosition(recyclerView,null,0);
            }else{
                int pagePosition=pageStarts[tab-1];
                if(currentTab>tab)
                layoutManager.smoothScrollToPosition(recyclerView,null,pagePosition);
                else
                layoutManager.smoothScrollToPosition(recyclerView,null,pagePosition+3);
            }
            currentTab=tab;
        }
    }

    class ScrollListener extends RecyclerView.OnScrollListener {
        private int scrollOffset=0;
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Reads the offset from the activity's recyclerView field, the list this listener was
            // added to.
            scrollOffset=SelectMagzineActivity.this.recyclerView.computeVerticalScrollOffset();

            // Both animations are loaded again on every scroll event.
            Animation showAni= AnimationUtils.loadAnimation(SelectMagzineActivity.this, R.anim.show_magzine_top_anim);
            Animation hideAni=AnimationUtils.loadAnimation(SelectMagzineActivity.this, R.anim.hide_magzine_top_anim);

            // Below 20 px the top bar shows and the gradient hides, otherwise the reverse; the
            // visibility checks make an animation start only when a view actually changes state.
            if(scrollOffset<20) {
                if (gradientHead.getVisibility() != View.INVISIBLE) {
                    gradientHead.clearAnimation();
                    gradientHead.setAnimation(hideAni);
                    gradientHead.setVisibility(View.INVISIBLE);
                }
                if(topBar.getVisibility()!= View.VISIBLE){
                    topBar.clearAnimation();
                    topBar.setAnimation(showAni);
                    topBar.setVisibility(View.VISIBLE);
                }
            }else{
                if (gradientHead.getVisibility() != View.VISIBLE) {
                    gradientHead.clearAnimation();
                    gradientHead.setAnimation(showAni);
                    gradientHead.setVisibility(View.VISIBLE);
                }
                if(topBar.getVisibility()!= View.INVISIBLE){
                    topBar.clearAnimation();
                    topBar.setAnimation(hideAni);
                    topBar.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Reaching idle ends a tab-triggered scroll, so recycled items can drive the tab strip
            // again.
            if(scrolling==true){
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    scrolling = false;
                }
            }
        }

    }
}
