/*
 * A smaller bottom bar whose filter, sticker and font buttons report FLITER, STICKER and FONT
 * through the BottomBarListener type that BottomBarView uses. Taps are ignored while no listener
 * is set. Only the filter button keeps a selected state, toggled after each notification.
 * hideIndicator and showIndicator switch the fourth indicator between INVISIBLE and VISIBLE, and
 * no long-press handlers are attached.
 */
package droid.quickgrid.quickgridcollage.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import droid.quickgrid.quickgridcollage.R;

public class MagazineBottomBarView extends FrameLayout {
    private View fontButton;
    private View filterButton;
    private BottomBarView.BottomBarListener listener;
    private View selectIndicator4;
    private View selectIndicator5;
    private View selectIndicator6;
    private View stickerButton;

    class MagazineFontClickListener implements OnClickListener {
        MagazineFontClickListener() {
        }

        public void onClick(View view) {
            if (MagazineBottomBarView.this.listener != null) {
                MagazineBottomBarView.this.listener.onToolSelected(BottomBarView.BottomBarItem.FONT);
            }
        }
    }

    class MagazineStickerClickListener implements OnClickListener {
        MagazineStickerClickListener() {
        }

        public void onClick(View view) {
            if (MagazineBottomBarView.this.listener != null) {
                MagazineBottomBarView.this.listener.onToolSelected(BottomBarView.BottomBarItem.STICKER);
            }
        }
    }

    class MagazineFilterClickListener implements OnClickListener {
        MagazineFilterClickListener() {
        }

        public void onClick(View view) {
            if (MagazineBottomBarView.this.listener != null) {
                MagazineBottomBarView.this.listener.onToolSelected(BottomBarView.BottomBarItem.FLITER);
                // Toggles without clearing any other button, so repeated taps alternate between
                // selected and unselected.
                MagazineBottomBarView.this.filterButton.setSelected(!MagazineBottomBarView.this.filterButton.isSelected());
            }
        }
    }

    /**
     * Only a Context constructor is declared, so this bar is created in code.
     */
    public MagazineBottomBarView(Context context) {
        super(context);
        initViews();
    }

    public void setBottomBarListener(BottomBarView.BottomBarListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        // 使用系统服务获取布局填充器（LayoutInflater），用于加载和实例化布局资源
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_magzine_bottom_bar, this, true);

        // 通过findViewById查找ID为R.id.img_select_4、5、6的视图组件
        this.selectIndicator4 = findViewById(R.id.img_select_4);
        this.selectIndicator5 = findViewById(R.id.img_select_5);
        this.selectIndicator6 = findViewById(R.id.img_select_6);


        // 为filterButton、stickerButton和fontButton视图组件设置点击监听器
        this.filterButton = findViewById(R.id.btn_filter);
        this.filterButton.setOnClickListener(new MagazineFilterClickListener());

        this.stickerButton = findViewById(R.id.btn_sticker);
        this.stickerButton.setOnClickListener(new MagazineStickerClickListener());

        this.fontButton = findViewById(R.id.btn_font);
        this.fontButton.setOnClickListener(new MagazineFontClickListener());


    }

    /**
     * INVISIBLE keeps the indicator's space, so the bar's layout does not shift when it is hidden.
     */
    public void hideIndicator() {
        this.selectIndicator4.setVisibility(View.INVISIBLE);
    }

    public void showIndicator() {
        this.selectIndicator4.setVisibility(View.VISIBLE);
    }
}
