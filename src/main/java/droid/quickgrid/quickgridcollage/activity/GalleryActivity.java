/*
 * Photo picker screen that lists image folders from MediaStore as ViewPager tabs, each showing a
 * MediaGridFragment. It collects picked images and camera shots in selectedUris, shows them in a
 * horizontal strip, and passes them to the screen chosen by startMode. onCreate builds the views,
 * then reads the mode and selection limit from the launching intent and restores any saved
 * selection. Picks arrive through onMediaListLoaded and camera shots through onActivityResult with
 * request code 6. selectedUris is the shared state: the strip adapter is built on it, its size
 * enforces maxSelect, the counter and next button follow it, and it is saved across recreation.
 * Mode 3 instead returns a single image as the activity result.
 */
package droid.quickgrid.quickgridcollage.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import lib.collage.base.activity.BaseActivity;
import app.bitmap.BitmapCache;
import app.media.MediaItem;
import app.media.MediaListCallback;
import app.media.MediaSelectListener;
import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.application.CollageQuickApplication;
import droid.quickgrid.newsticker.view.PagerSlidingTabStrip;
import droid.quickgrid.quickgridcollage.widget.adapter.SelectedImageAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GalleryActivity extends BaseActivity implements MediaListCallback,
		FragmentManager.OnBackStackChangedListener {
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private RecyclerView recyclerView;
	/**
	 * Every fragment the pager adapter creates is appended here, so onDestroy can release their
	 * images.
	 */
	private List<MediaGridFragment> fragments;
	/**
	 * Content Uri of the MediaStore row inserted before launching the camera; it is saved in
	 * onSaveInstanceState so a recreated activity still knows where the shot was written.
	 */
	private Uri cameraUri;
	private TextView numText;
	private View bottomBar;
	private View nextButton;
	/**
	 * Folder paths shown as tabs; index 0 is always the "all" entry added in initViews.
	 */
	private List<String> folders;
	private SelectedImageAdapter adapter;
	private View.OnClickListener nextClickListener = new NextClickListener();
	private Handler handler = new Handler();
	/**
	 * Stays false until EnableExitRunnable runs 1500 ms after onResume; until then onKeyDown
	 * swallows the back key.
	 */
	private boolean canExit = false;
	private int magazineId = 0;
	/**
	 * Holds only the latest batch passed to onMediaListLoaded and is cleared before each batch.
	 */
	private List<MediaItem> selectedPhotos = new ArrayList();
	/**
	 * Replaced in onCreate by the intent value (20 if absent) or by 1 in single-select mode 3.
	 */
	private int maxSelect = 10;
	/**
	 * Modes handled in this class: 1 template collage, 2 magazine, 3 single image result, 4
	 * scrapbook, 5 fixed-count template.
	 */
	private int startMode = 1;
	/**
	 * Ordered selection that the strip adapter is built on; its size drives the counter text, the
	 * maxSelect checks and the next button.
	 */
	private List<Uri> selectedUris = new ArrayList();
	private int templateNumber;

	/**
	 * Deletes the placeholder row inserted by openCamera when no photo was taken or the camera
	 * could not be started.
	 */
	private void clearCameraUri() {
		if (this.cameraUri != null) {
			getContentResolver().delete(this.cameraUri, null, null);
		}
	}

	/**
	 * Collects the distinct parent directories of images larger than 100000 bytes, newest first,
	 * then moves the first folder whose path contains "DCIM" to the front. For example,
	 * "/storage/emulated/0/DCIM/Camera/a.jpg" yields "/storage/emulated/0/DCIM/Camera". Any query
	 * failure is caught, and the folders gathered so far are returned.
	 */
	private List<String> loadFolders() {
		ArrayList folderPaths = new ArrayList();
		try {
			String selection = "_size>?";
			String[] selectionArgs = new String[]{"100000"};
			Cursor cursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id",
							"_data", "date_added"}, selection, selectionArgs,
					"date_added desc");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String path = cursor.getString(1);
					// Skips null paths and paths whose last slash is missing or at index 0, so no
					// empty folder name is produced.
					if (!(path == null || path.lastIndexOf("/") < 1)) {
						path = path.substring(0,
								path.lastIndexOf("/"));
						// The linear contains check keeps the first occurrence, so folder order
						// follows the newest image in each folder.
						if (!folderPaths.contains(path)) {
							folderPaths.add(path);
						}
					}
				}
				cursor.close();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		Iterator it = folderPaths.iterator();
		int dcimIndex = -1;
		// Walks the folders in order and stops at the first one containing "DCIM"; dcimIndex stays
		// -1 if none matches.
		while (true) {
			int i2 = dcimIndex;
			if (!it.hasNext()) {
				dcimIndex = i2;
				break;
			}
			String folder = (String) it.next();
			if (!folder.contains("DCIM")) {
				dcimIndex = i2;
			} else {
				dcimIndex = folderPaths.indexOf(folder);
				break;
			}
		}
		if (dcimIndex != -1) {
			// Moves the DCIM folder to the front; after initViews inserts "all", it becomes the
			// second tab.
			folderPaths.add(0, folderPaths.remove(dcimIndex));
		}
		return folderPaths;
	}

	/**
	 * Wires the toolbar buttons, builds the folder tabs and the selected-image strip. It also runs
	 * again from InitViewsRunnable after a permission grant.
	 */
	private void initViews() {
		findViewById(R.id.gallery_back).setOnClickListener(
				new BackClickListener());
		this.nextButton = findViewById(R.id.gallery_next);
		this.bottomBar = findViewById(R.id.gallery_bottom_bar);
		findViewById(R.id.btn_gallery_camera).setOnClickListener(
				new CameraClickListener());
		TextView logoText = (TextView) findViewById(R.id.app_logo_txt);
		this.numText = (TextView) findViewById(R.id.gallery_num);
		TextView selectedLabel = (TextView) findViewById(R.id.tv_selected);
		logoText.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Gotham.otf"));
		this.numText.setTypeface(CollageQuickApplication.gothamFont);
		selectedLabel.setTypeface(CollageQuickApplication.gothamFont);
		findViewById(R.id.gallery_delete).setOnClickListener(
				new ClearClickListener());
		this.tabStrip = (PagerSlidingTabStrip) findViewById(R.id.indicator);
		this.viewPager = (ViewPager) findViewById(R.id.pager);
		this.folders = loadFolders();
		// The "all" entry is inserted after loading, so getPageTitle shows it unchanged and
		// fragments receive it as their folder argument.
		this.folders.add(0, "all");
		this.viewPager.setAdapter(new FolderPagerAdapter(getSupportFragmentManager()));
		this.tabStrip.setViewPager(this.viewPager);
		// The null check keeps fragments created by an earlier initViews call when the views are
		// rebuilt.
		if (this.fragments == null) {
			this.fragments = new ArrayList();
		}
		this.viewPager.addOnPageChangeListener(new PageChangeListener());
		this.recyclerView = (RecyclerView) findViewById(R.id.gallery_recycler_view);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				CollageQuickApplication.appContext);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		this.recyclerView.setLayoutManager(linearLayoutManager);
		// The adapter is given selectedUris itself, so it works on the same list that the
		// listeners modify.
		this.adapter = new SelectedImageAdapter(
				CollageQuickApplication.appContext, this.selectedUris);
		this.adapter.setItemClickListener(new ItemRemoveListener());
		this.recyclerView.setAdapter(this.adapter);
	}

	/**
	 * Inserts an empty image row first, so the camera app writes the shot into MediaStore at
	 * cameraUri. The grant flags let the camera app write there. If the insert returns null, the
	 * camera still starts without EXTRA_OUTPUT, and onActivityResult then adds nothing.
	 */
	private void openCamera() {
		// Cleared first so a failed insert cannot leave the Uri of an earlier shot in place.
		this.cameraUri = null;
		ContentValues contentValues = new ContentValues(1);
		contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
		contentValues.put(MediaStore.Images.Media.DATE_TAKEN, Long.valueOf(System.currentTimeMillis()));
		this.cameraUri = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		if (this.cameraUri != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, this.cameraUri);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		}
		// Request code 6 is matched in onActivityResult to add or delete the camera row.
		startActivityForResult(intent, 6);
	}

	/**
	 * Acts only once the selection is empty: it hides and disarms the next button and clears the
	 * tab dot with position -1.
	 */
	public void updateNextButton() {
		if (this.selectedUris.size() == 0) {
			this.nextButton.setOnClickListener(null);
			this.nextButton.setVisibility(View.GONE);
			this.tabStrip.setDotsPosition(-1);
			this.tabStrip.invalidate();
		}
	}

	@Override
	public void onMediaListLoaded(List<MediaItem> list) {
		this.bottomBar.setVisibility(View.VISIBLE);
		// Once the limit is reached, the whole new batch is ignored; one that crosses it is added
		// up to maxSelect.
		if (this.selectedUris.size() >= this.maxSelect) {
			this.handler.post(new SelectMaxToast());
			return;
		}
		this.selectedPhotos.clear();
		for (MediaItem item : list) {
			this.selectedPhotos.add(item);
		}
		if (this.selectedPhotos.size() > 0) {
			if (this.startMode == 3) {
				Intent intent = new Intent();
				MediaItem mediaItem = this.selectedPhotos.get(0);
				if (!(mediaItem == null || mediaItem.getUriOrigin() == null)) {
					intent.putExtra("select_single_result_key", mediaItem.getUriOrigin()
							.toString());
					setResult(RESULT_OK, intent);
					finish();
				}
			} else {
				this.nextButton.setOnClickListener(this.nextClickListener);
				this.nextButton.setVisibility(View.VISIBLE);
				if (this.adapter != null) {
					for (MediaItem item : this.selectedPhotos) {
						if (this.selectedUris.size() >= this.maxSelect) {
							this.handler.post(new SelectMaxToast());
							break;
						}
						this.selectedUris.add(item.getUriOrigin());
					}
					// Notifies the adapter only about the last position, which is then scrolled
					// into view; the counter reads the adapter's item count.
					this.adapter.updateItem(this.selectedUris.size() - 1);
					this.recyclerView.scrollToPosition(this.selectedUris.size() - 1);
					this.numText.setText(String.valueOf(this.adapter
							.getItemCount()));
				}
			}
		}
		// Marks the current tab with a dot; this also runs when the batch was empty.
		this.tabStrip.setDotsPosition(this.viewPager.getCurrentItem());
		this.tabStrip.invalidate();
	}

	/**
	 * Returns true only if the permission is already granted. Otherwise it requests the permission
	 * with code 10 on both paths and returns false, so the caller's action waits for another tap
	 * after the grant.
	 */
	public boolean checkPermission(String permission) {
		int result = ContextCompat.checkSelfPermission(this, permission);
		if (result == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
			ActivityCompat.requestPermissions(this, new String[]{permission}, 10);
			return false;
		}
		ActivityCompat.requestPermissions(this, new String[]{permission}, 10);
		return false;
	}

	@Override
	public void onBackStackChanged() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result leaves cameraUri and its row untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 6 :
					// The camera row is appended without a maxSelect check here;
					// CameraClickListener checks the limit before launching.
					if (!(this.adapter == null || this.cameraUri == null)) {
						this.nextButton.setVisibility(View.VISIBLE);
						this.nextButton.setOnClickListener(this.nextClickListener);
						this.selectedUris.add(this.cameraUri);
						this.adapter.updateItem(this.selectedUris.size() - 1);
						this.recyclerView.scrollToPosition(this.selectedUris.size() - 1);
						this.numText.setText(String.valueOf(this.adapter
								.getItemCount()));
						return;
					}
					return;
				default :
					return;
			}
		} else if (resultCode == RESULT_CANCELED) {
			switch (requestCode) {
				case 6 :
					clearCameraUri();
					break;
				default :
					break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_gallery);
		try {
			AdRequest adRequest = new AdRequest.Builder()
					.build();
			((AdView) findViewById(R.id.adView)).loadAd(adRequest);
		} catch (Exception e) {
		}
		initViews();
		Intent intent = getIntent();
		if (intent != null) {
			// Default when extras are missing: template mode 1 with up to 20 images.
			this.startMode = intent.getIntExtra("start_activity_key", 1);
			this.maxSelect = intent.getIntExtra("max_select_pic_key", 20);
			if (this.startMode == 2) {
				this.magazineId = intent.getIntExtra("select_id_key", 0);
			} else if (this.startMode == 3) {
				this.maxSelect = 1;
			} else if (this.startMode == 5) {
				this.maxSelect = intent.getIntExtra("max_select_pic_key", 20);
				this.templateNumber = intent.getIntExtra("template_number_key", 0);
			}
		}
		// Single-select mode hides the selection bar and removes the pager's bottom margin so the
		// grid fills the space.
		if (this.startMode == 3) {
			this.bottomBar.setVisibility(View.GONE);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.viewPager
					.getLayoutParams();
			layoutParams.bottomMargin = 0;
			this.viewPager.setLayoutParams(layoutParams);
		}
		// Restores the camera Uri and selection under the same keys written by
		// onSaveInstanceState, then shows the bar, counter and next button when something was
		// selected.
		if (bundle != null) {
			this.cameraUri = bundle.getParcelable("camera_uri");
			ArrayList<Uri> saved = bundle.getParcelableArrayList("selected_uris");
			if (saved != null && saved.size() > 0) {
				this.selectedUris.addAll(saved);
				this.adapter.notifyDataSetChanged();
				this.bottomBar.setVisibility(View.VISIBLE);
				this.nextButton.setOnClickListener(this.nextClickListener);
				this.nextButton.setVisibility(View.VISIBLE);
				this.numText.setText(String.valueOf(this.adapter.getItemCount()));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared bitmap cache and releases the images of each fragment created by the
		// pager adapter.
		BitmapCache.getInstance().clear();
		for (MediaGridFragment mediaGridFragment : this.fragments) {
			if (mediaGridFragment != null) {
				mediaGridFragment.releaseImages();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so keys are consumed here. Back finishes the activity only
		// after canExit is set.
		if (this.canExit && keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		switch (requestCode) {
			case 10 :
				// A grant rebuilds the views on the next main-thread turn; a denial or an empty
				// result closes the screen.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					this.handler.post(new InitViewsRunnable());
					return;
				} else {
					finish();
					return;
				}
			default :
				return;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Refreshes the strip when returning from another activity, such as the camera or the next
		// screen.
		if (this.selectedUris.size() > 0) {
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posted on every resume; once it runs, canExit stays true.
		this.handler.postDelayed(new EnableExitRunnable(), 1500);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("camera_uri", this.cameraUri);
		// Copied into a new ArrayList because Bundle requires an ArrayList of Parcelables.
		outState.putParcelableArrayList("selected_uris", new ArrayList<Uri>(this.selectedUris));
	}

	class BackClickListener implements View.OnClickListener {
		BackClickListener() {
		}

		@Override
		public void onClick(View view) {
			GalleryActivity.this.finish();
		}
	}

	class CameraClickListener implements View.OnClickListener {
		CameraClickListener() {
		}

		@Override
		public void onClick(View view) {
			// Launches the camera only when the permission is granted and the selection is below
			// maxSelect. A launch exception deletes the placeholder row and shows a toast.
			if (GalleryActivity.this.checkPermission(Manifest.permission.CAMERA)) {
				if (GalleryActivity.this.selectedUris.size() < GalleryActivity.this.maxSelect) {
					try {
						GalleryActivity.this.openCamera();
						return;
					} catch (Exception e) {
						e.printStackTrace();
						GalleryActivity.this.clearCameraUri();
						Toast.makeText(GalleryActivity.this, "Unable to open camera", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				GalleryActivity.this.handler.post(new CameraMaxToast());
			}
		}

		class CameraMaxToast implements Runnable {
			CameraMaxToast() {
			}

			@Override
			public void run() {
				// Message is the selected_left string, a tab, the limit, a tab and the
				// selected_right string.
				Toast.makeText(
						CollageQuickApplication.appContext,
						GalleryActivity.this.getResources().getString(R.string.selected_left)
								+ "\t"
								+ GalleryActivity.this.maxSelect
								+ "\t"
								+ GalleryActivity.this.getResources().getString(R.string.selected_right),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	class ClearClickListener implements View.OnClickListener {

		/**
		 * Used after a clear, when a new adapter is installed; it does the same work as
		 * ItemRemoveListener.
		 */
		class ClearItemRemoveListener implements AdapterView.OnItemClickListener {
			ClearItemRemoveListener() {
			}

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				if (GalleryActivity.this.selectedUris.size() > position) {
					GalleryActivity.this.selectedUris.remove(position);
					GalleryActivity.this.adapter.removeItem(position);
					GalleryActivity.this.adapter.setItemClickListener(this);
					GalleryActivity.this.recyclerView.scrollToPosition(position - 1);
					GalleryActivity.this.numText.setText(String
							.valueOf(GalleryActivity.this.adapter
									.getItemCount()));
					GalleryActivity.this.updateNextButton();
				}
			}
		}

		ClearClickListener() {
		}

		@Override
		public void onClick(View view) {
			if (GalleryActivity.this.selectedUris.size() > 0) {
				GalleryActivity.this.selectedUris.clear();
				GalleryActivity.this.adapter = null;
				GalleryActivity.this.adapter = new SelectedImageAdapter(
						CollageQuickApplication.appContext,
						GalleryActivity.this.selectedUris);
				GalleryActivity.this.adapter
						.setItemClickListener(new ClearItemRemoveListener());
				GalleryActivity.this.recyclerView
						.setAdapter(GalleryActivity.this.adapter);
				GalleryActivity.this.numText.setText(String
						.valueOf(GalleryActivity.this.adapter.getItemCount()));
				GalleryActivity.this.updateNextButton();
			}
		}
	}

	class EnableExitRunnable implements Runnable {
		EnableExitRunnable() {
		}

		@Override
		public void run() {
			GalleryActivity.this.canExit = true;
		}
	}

	class FolderPagerAdapter extends FragmentPagerAdapter {
		public FolderPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return GalleryActivity.this.folders.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String folder = GalleryActivity.this.folders.get(position);
			// Takes the text after the last slash: "/storage/emulated/0/DCIM/Camera" gives
			// "Camera". For "all", lastIndexOf returns -1, so the whole string is kept.
			return folder.substring(folder.lastIndexOf("/") + 1, folder.length());
		}

		@Override
		public Fragment getItem(int position) {
			MediaSelectListener.Builder configBuilder = new MediaSelectListener.Builder();
			configBuilder.setMultiSelect(true);
			configBuilder.setShowCamera(false);
			configBuilder.setMediaItems(new ArrayList());
			MediaGridFragment fragment = MediaGridFragment.newInstance(
					configBuilder.build(),
					GalleryActivity.this.folders.get(position),
					GalleryActivity.this.maxSelect, null);
			GalleryActivity.this.fragments.add(fragment);
			return fragment;
		}
	}

	class InitViewsRunnable implements Runnable {
		InitViewsRunnable() {
		}

		@Override
		public void run() {
			// Rebuilds the whole view setup after a permission grant, including reloading the
			// folders.
			GalleryActivity.this.initViews();
		}
	}

	class ItemRemoveListener implements AdapterView.OnItemClickListener {
		ItemRemoveListener() {
		}

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
				long id) {
			if (GalleryActivity.this.selectedUris.size() > position) {
				GalleryActivity.this.selectedUris.remove(position);
				GalleryActivity.this.adapter.removeItem(position);
				GalleryActivity.this.adapter.setItemClickListener(this);
				GalleryActivity.this.recyclerView.scrollToPosition(position - 1);
				GalleryActivity.this.numText.setText(String.valueOf(GalleryActivity.this.adapter
						.getItemCount()));
				GalleryActivity.this.updateNextButton();
			}
		}
	}

	class NextClickListener implements View.OnClickListener {
		NextClickListener() {
		}

		@Override
		public void onClick(View view) {
			ArrayList uriStrings = new ArrayList();
			for (Uri uri : GalleryActivity.this.selectedUris) {
				uriStrings.add(uri.toString());
			}
			Intent intent;
			if (GalleryActivity.this.startMode == 1) {
				intent = new Intent(GalleryActivity.this,
						TemplateCollageActivity.class);
				intent.putStringArrayListExtra("uris", uriStrings);
				intent.putExtra("image_Number", uriStrings.size());
				GalleryActivity.this.startActivity(intent);
			} else if (GalleryActivity.this.startMode == 2) {
				intent = new Intent(GalleryActivity.this, MagzineActivity.class);
				intent.putStringArrayListExtra("uris", uriStrings);
				intent.putExtra("magzine_id", GalleryActivity.this.magazineId);
				GalleryActivity.this.startActivity(intent);
				GalleryActivity.this.finish();
			} else if (GalleryActivity.this.startMode == 4) {
				if (uriStrings.size() < 2) {
					Toast.makeText(
							GalleryActivity.this,
							"Please select at least two photos...",
							Toast.LENGTH_LONG).show();
					return;
				}
				intent = new Intent(GalleryActivity.this,
						ScrapBookActivity.class);
				intent.putStringArrayListExtra("uris", uriStrings);
				intent.putExtra("image_number", uriStrings.size());
				GalleryActivity.this.startActivity(intent);
			} else if (GalleryActivity.this.startMode == 5) {
				// For example, a template needing 4 photos opens only when 4 are selected; 3 shows
				// the limit toast instead.
				if (GalleryActivity.this.selectedUris.size() == GalleryActivity.this.maxSelect) {
					intent = new Intent(GalleryActivity.this,
							TemplateCollageActivity.class);
					intent.putStringArrayListExtra("uris", uriStrings);
					intent.putExtra("image_Number", GalleryActivity.this.maxSelect);
					intent.putExtra("templateNumber", GalleryActivity.this.templateNumber);
					intent.putExtra("isFunnyTemplate", true);
					GalleryActivity.this.startActivity(intent);
					return;
				}
				GalleryActivity.this.handler.post(new MaxSelectToast());
			}
		}

		class MaxSelectToast implements Runnable {
			MaxSelectToast() {
			}

			@Override
			public void run() {
				// Unlike the other limit toasts, the parts are joined without tab separators.
				Toast.makeText(
						CollageQuickApplication.appContext,
						GalleryActivity.this.getResources().getString(R.string.selected_left)
								+ GalleryActivity.this.maxSelect
								+ GalleryActivity.this.getResources().getString(R.string.selected_right),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * All callbacks are empty, so page changes trigger no work here.
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener {
		PageChangeListener() {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * Posted through the handler so the toast is queued on the main thread after the current
	 * selection work.
	 */
	class SelectMaxToast implements Runnable {
		SelectMaxToast() {
		}

		@Override
		public void run() {
			Toast.makeText(
					CollageQuickApplication.appContext,
					GalleryActivity.this.getResources().getString(R.string.selected_left)
							+ "\t"
							+ GalleryActivity.this.maxSelect
							+ "\t"
							+ GalleryActivity.this.getResources().getString(R.string.selected_right),
					Toast.LENGTH_SHORT).show();
		}
	}
}
