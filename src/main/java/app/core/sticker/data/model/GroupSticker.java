package app.core.sticker.data.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A popular-page icon that stands for several stickers, added together when it is picked.
 */
public class GroupSticker extends SimpleSticker {
    private String[] groupFiles;
    private String typeName;

    public GroupSticker() {
    }

    /**
     * Full asset paths of the member stickers, e.g. "stickers/snap/03.png"; null for none.
     */
    public void setGroupFiles(String[] groupFiles) {
        this.groupFiles = groupFiles;
    }

    public String[] getGroupFiles() {
        return groupFiles;
    }

    /**
     * The group's own file name in the popular folder, e.g. "group_01.png".
     */
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * One asset sticker per group file; empty when the group has no files.
     */
    public List<SimpleSticker> getItems() {
        List<SimpleSticker> items = new ArrayList<>();
        if (groupFiles != null) {
            for (String file : groupFiles) {
                SimpleSticker item = new SimpleSticker();
                item.setContext(context);
                item.setLabel(file);
                item.setSource(ImageSource.ASSERT);
                item.setAssetName(file);
                item.setSourceType(ImageSource.ASSERT);
                item.setAssetName2(file);
                items.add(item);
            }
        }
        return items;
    }
}
