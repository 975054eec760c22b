package elrirex.xvideoplayer;

/**
 * One video of the list, as VideoActivity.loadImageList reads it from MediaStore.
 */
public class Album {
    public String id;
    public String name;
    public long coverId;
    public String strImagePath;
    public long duration;
    public String size;
    public int count;
}
