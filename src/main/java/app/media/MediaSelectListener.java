/*
 * Carries the options of a media picker, such as selection mode, count limits, camera and crop
 * flags, crop ratio, target files and preselected items, and passes them between components as a
 * Parcelable. A caller configures a Builder and calls build, and the private constructor copies
 * every builder field. The Parcel constructor and writeToParcel must list the fields in the same
 * order, or values land in the wrong fields. Equality and hashing cover only six of the options.
 */
package app.media;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaSelectListener implements Parcelable {
    private boolean multiSelect;
    private boolean unlimited;
    private boolean showCamera;
    private boolean showPreview;
    private boolean showGallery;
    private boolean cropEnabled;
    private boolean singleMode;
    private int minCount;
    private int maxCount;
    private int ratioX;
    private int ratioY;
    private File cameraFile;
    private File outputFile;
    /**
     * When built through the Builder, this list is replaced by the builder's list, which is null
     * unless setMediaItems was called. The Parcel constructor fills this initial list instead.
     */
    private List<MediaItem> mediaItems = new ArrayList<MediaItem>();

    private MediaSelectListener(Builder builder) {
        this.multiSelect = builder.multiSelect;
        this.unlimited = builder.unlimited;
        this.showPreview = builder.showPreview;
        this.maxCount = builder.maxCount;
        this.minCount = builder.minCount;
        this.showCamera = builder.showCamera;
        this.cropEnabled = builder.cropEnabled;
        this.cameraFile = builder.cameraFile;
        this.ratioX = builder.ratioX;
        this.ratioY = builder.ratioY;
        this.showGallery = builder.showGallery;
        this.outputFile = builder.outputFile;
        this.mediaItems = builder.mediaItems;
        this.singleMode = builder.singleMode;
    }

    /**
     * Booleans come back from ints, where any nonzero value means true. The read order mirrors
     * writeToParcel exactly: seven flags, then maxCount, minCount, ratioX, ratioY, the two files
     * and the item list.
     */
    public MediaSelectListener(Parcel in) {
        this.multiSelect = (in.readInt() != 0);
        this.unlimited = (in.readInt() != 0);
        this.showCamera = (in.readInt() != 0);
        this.cropEnabled = (in.readInt() != 0);
        this.showPreview = (in.readInt() != 0);
        this.showGallery = (in.readInt() != 0);
        this.singleMode = (in.readInt() != 0);
        this.maxCount = in.readInt();
        this.minCount = in.readInt();
        this.ratioX = in.readInt();
        this.ratioY = in.readInt();
        this.cameraFile = (File) in.readSerializable();
        this.outputFile = (File) in.readSerializable();
        in.readTypedList(this.mediaItems, MediaItem.CREATOR);
    }

    public boolean isSingleMode() {
        return this.singleMode;
    }

    /**
     * Crop counts as on only when the camera is shown as well, so a builder that enabled crop but
     * then called setShowCamera(false) reports false.
     */
    public boolean isCropping() {
        return (showCamera && cropEnabled);
    }

    public List<MediaItem> getMediaItems() {
        return mediaItems;
    }

    /**
     * The picker lists images only.
     */
    public boolean isImageType() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (MediaSelectListener.class != obj.getClass()) return false;
        MediaSelectListener other = (MediaSelectListener) obj;
        // Only multiSelect, showCamera, cropEnabled, showPreview, maxCount and minCount are
        // compared; unlimited, showGallery, singleMode, the ratios, the files and the items do not
        // affect equality.
        if (multiSelect != other.multiSelect) return false;
        if (showCamera != other.showCamera) return false;
        if (cropEnabled != other.cropEnabled) return false;
        if (showPreview != other.showPreview) return false;
        if (maxCount != other.maxCount) return false;
        if (minCount != other.minCount) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Uses the same six fields as equals; 1231 and 1237 are the values Boolean.hashCode
        // returns for true and false.
        result = 31 * result + (multiSelect ? 1231 : 1237);
        result = 31 * result + (showCamera ? 1231 : 1237);
        result = 31 * result + (cropEnabled ? 1231 : 1237);
        result = 31 * result + (showPreview ? 1231 : 1237);
        result = 31 * result + maxCount;
        result = 31 * result + minCount;
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.multiSelect ? 1 : 0);
        dest.writeInt(this.unlimited ? 1 : 0);
        dest.writeInt(this.showCamera ? 1 : 0);
        dest.writeInt(this.cropEnabled ? 1 : 0);
        dest.writeInt(this.showPreview ? 1 : 0);
        dest.writeInt(this.showGallery ? 1 : 0);
        dest.writeInt(this.singleMode ? 1 : 0);
        dest.writeInt(this.maxCount);
        dest.writeInt(this.minCount);
        dest.writeInt(this.ratioX);
        dest.writeInt(this.ratioY);
        // The files go through Java serialization, so a null file is written and read back as
        // null.
        dest.writeSerializable(this.cameraFile);
        dest.writeSerializable(this.outputFile);
        dest.writeTypedList(mediaItems);
    }

    public static final Parcelable.Creator<MediaSelectListener> CREATOR = new Creator();

    static class Creator implements Parcelable.Creator<MediaSelectListener> {

        @Override
        public MediaSelectListener createFromParcel(Parcel source) {
            return new MediaSelectListener(source);
        }

        @Override
        public MediaSelectListener[] newArray(int size) {
            return new MediaSelectListener[size];
        }
    }

    public static class Builder {
        private int ratioX;
        private int ratioY;
        private boolean multiSelect;
        private boolean unlimited;
        private boolean showCamera;
        private boolean showPreview;
        private boolean showGallery;
        private boolean cropEnabled;
        private int minCount;
        private int maxCount;
        private File cameraFile;
        private File outputFile;
        private List<MediaItem> mediaItems;
        private boolean singleMode;

        /**
         * Defaults: camera and gallery shown, single selection, no crop, a 1:1 ratio, and counts
         * from 0 up to Integer.MAX_VALUE, so an unconfigured build places no count limit.
         */
        public Builder() {
            ratioX = 1;
            ratioY = 1;
            multiSelect = false;
            unlimited = false;
            showCamera = true;
            cropEnabled = false;
            showGallery = true;
            showPreview = false;
            maxCount = Integer.MAX_VALUE;
            minCount = 0;
            singleMode = false;
        }

        public MediaSelectListener build() {
            return new MediaSelectListener(this);
        }

        /**
         * Sets both of the flags that isCropping needs, so the built options report cropping as
         * on.
         */
        public Builder withCameraAndCrop() {
            showCamera = true;
            cropEnabled = true;
            return this;
        }

        public Builder setMultiSelect(boolean multiSelect) {
            this.multiSelect = multiSelect;
            return this;
        }

        /**
         * Turning unlimited on resets the counts to 0 and Integer.MAX_VALUE; turning it off leaves
         * whatever counts are already set.
         */
        public Builder setUnlimited(boolean unlimited) {
            this.unlimited = unlimited;
            if (unlimited) {
                maxCount = Integer.MAX_VALUE;
                minCount = 0;
            }
            return this;
        }

        public Builder setShowCamera(boolean showCamera) {
            this.showCamera = showCamera;
            return this;
        }

        /**
         * The list is stored as given, not copied, so later changes by the caller show up in the
         * built object.
         */
        public Builder setMediaItems(List<MediaItem> mediaItems) {
            this.mediaItems = mediaItems;
            return this;
        }

    }
}
