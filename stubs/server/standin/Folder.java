// Local stand-in for the cloud document service, which cannot be had here: one folder of an account.
package standin;

public class Folder {
    public final String id;
    public volatile String name;
    /** null for the root */
    public final String parentId;
    /** the ids above this folder as FolderInfo carries them: "1" for the root, "1,<root id>" below it, and so on */
    public final String allParentid;
    public volatile long created;
    public volatile long modified;

    Folder(String id, String name, Folder parent) {
        this.id = id;
        this.name = name;
        this.parentId = parent == null ? null : parent.id;
        this.allParentid = parent == null ? "1" : parent.allParentid + "," + parent.id;
        this.created = this.modified = Account.stamp();
    }

    /** the chain a document or folder inside this one carries */
    public String childChain() {
        return allParentid + "," + id;
    }
}
