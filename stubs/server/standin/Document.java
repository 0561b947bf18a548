// Local stand-in for the cloud document service, which cannot be had here: one document of an account.
package standin;

public class Document {
    public final String id;
    /** the name without its extension */
    public volatile String name;
    /** the extension with its dot, e.g. ".txt", or "" */
    public volatile String ext;
    public volatile String folderId;
    public volatile byte[] bytes;
    public volatile long created;
    public volatile long modified;
    /** the server can show a preview (printdocCheck answers 1); laid-out documents list a page count */
    public volatile boolean layout;
    public volatile int pages = 1;
    /** the link sendTo last gave out */
    public volatile String shareUrl;

    Document(String id, String folderId, String name, String ext, byte[] bytes) {
        this.id = id;
        this.folderId = folderId;
        this.name = name;
        this.ext = ext == null ? "" : ext;
        this.bytes = bytes == null ? new byte[0] : bytes;
        this.created = this.modified = Account.stamp();
        this.layout = this.ext.matches("(?i)\\.(txt|pdf|docx?|xlsx?|pptx?|rtf|jpe?g|png|gif)");
    }

    public String fullName() {
        return name + ext;
    }
}
