/*
 * Holds one MediaStore image bucket: its id, a display name stored as "" when null, and the path
 * of a file in it. Equality and hash use only bucketId, so two rows from the same bucket count as
 * one.
 */
package lotus.studio.Gallery;

public class MediaBucket {
    public int bucketId;
    public String displayName;
    public String filePath = null;

    public MediaBucket(int bucketId, String displayName, String filePath) {
        this.bucketId = bucketId;
        this.displayName = MediaBucket.emptyIfNull(displayName);
        this.filePath = filePath;
    }

    public static String emptyIfNull(String in) {
        if (in == null) {
            return "";
        }
        return in;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof MediaBucket) {
            MediaBucket that = (MediaBucket)object;
            return (this.bucketId == that.bucketId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return bucketId;
    }
}
