package collage.core.sticker.model;

/**
 * Sticker themes. HomeActivity flags each theme except HALLOWEEN and WEDDING in the "STICKER"
 * preferences under its group name.
 */
public enum StickerGroup {
    HALLOWEEN("halloween"),
    WEDDING("wedding");

    private final String groupName;

    StickerGroup(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }
}
