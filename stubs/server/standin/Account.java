// Local stand-in for the cloud document service, which cannot be had here: an account, its folders and documents.
package standin;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class Account {
    /** fixed-width ids, so no id is the prefix of another in an allParentid chain */
    private static final AtomicLong IDS = new AtomicLong(100000);

    public final String name;
    public volatile String password;
    public final String privateKey;
    public final String userId = String.valueOf(IDS.incrementAndGet());
    public volatile long allSpace = 2L * 1024 * 1024 * 1024;
    public volatile int state = 1;
    public volatile String question;
    public volatile String answer;
    public final Folder root;
    public final Folder publicFolder;
    public final Folder received;
    public final Folder sync;
    /** the forms sent to feedback, and the transfers reported by addtranstask */
    public final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> transfers = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final Map<String, Folder> folders = new LinkedHashMap<String, Folder>();
    private final Map<String, Document> documents = new LinkedHashMap<String, Document>();

    Account(String name, String password) {
        this.name = name;
        this.password = password;
        this.privateKey = md5((name + userId).getBytes());
        root = put(new Folder(nextId(), "root", null));
        publicFolder = addFolder(root.id, "Public");
        received = addFolder(root.id, "Received");
        sync = addFolder(root.id, "Sync");
    }

    private static long lastStamp;

    /** now in milliseconds, but later than every earlier stamp, so each change reads as newer */
    static synchronized long stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return lastStamp;
    }

    static String nextId() {
        return String.valueOf(IDS.incrementAndGet());
    }

    static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** the MD5 of the password, as the app sends it in "apwd" */
    public String apwd() {
        try {
            return md5(password.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized Folder put(Folder f) {
        folders.put(f.id, f);
        return f;
    }

    public synchronized Folder addFolder(String parentId, String name) {
        Folder parent = folders.get(parentId);
        touch(parentId);
        return put(new Folder(nextId(), name, parent));
    }

    public synchronized Document addDocument(String folderId, String name, String ext, byte[] bytes) {
        Document d = new Document(nextId(), folderId, name, ext, bytes);
        documents.put(d.id, d);
        touch(folderId);
        return d;
    }

    public synchronized Folder folder(String id) {
        return id == null ? null : folders.get(id);
    }

    public synchronized Document document(String id) {
        return id == null ? null : documents.get(id);
    }

    /** the first folder of this name anywhere */
    public synchronized Folder folderNamed(String name) {
        for (Folder f : folders.values()) {
            if (f.name.equals(name)) {
                return f;
            }
        }
        return null;
    }

    public synchronized Folder folderNamed(String parentId, String name) {
        for (Folder f : folders(parentId)) {
            if (f.name.equals(name)) {
                return f;
            }
        }
        return null;
    }

    /** the first document whose name, with or without its extension, is this */
    public synchronized Document documentNamed(String name) {
        for (Document d : documents.values()) {
            if (d.fullName().equals(name) || d.name.equals(name)) {
                return d;
            }
        }
        return null;
    }

    public synchronized Document documentNamed(String folderId, String fullName) {
        for (Document d : documents(folderId)) {
            if (d.fullName().equals(fullName)) {
                return d;
            }
        }
        return null;
    }

    /** a document whose bytes have this MD5 */
    public synchronized Document documentWithDigest(String digest) {
        for (Document d : documents.values()) {
            if (digest != null && digest.equalsIgnoreCase(md5(d.bytes))) {
                return d;
            }
        }
        return null;
    }

    public synchronized List<Folder> folders(String parentId) {
        List<Folder> list = new ArrayList<Folder>();
        for (Folder f : folders.values()) {
            if (parentId != null && parentId.equals(f.parentId)) {
                list.add(f);
            }
        }
        return list;
    }

    public synchronized List<Document> documents(String folderId) {
        List<Document> list = new ArrayList<Document>();
        for (Document d : documents.values()) {
            if (d.folderId.equals(folderId)) {
                list.add(d);
            }
        }
        return list;
    }

    /** every folder below this one */
    public synchronized List<Folder> foldersBelow(String id) {
        List<Folder> list = new ArrayList<Folder>();
        Folder top = folders.get(id);
        for (Folder f : folders.values()) {
            if (top != null && (f.allParentid + ",").startsWith(top.childChain() + ",")) {
                list.add(f);
            }
        }
        return list;
    }

    /** every document in this folder and below it */
    public synchronized List<Document> documentsBelow(String id) {
        List<Document> list = new ArrayList<Document>(documents(id));
        for (Folder f : foldersBelow(id)) {
            list.addAll(documents(f.id));
        }
        return list;
    }

    public synchronized int itemCount(String folderId) {
        return folders(folderId).size() + documents(folderId).size();
    }

    public synchronized long usedSpace() {
        long used = 0;
        for (Document d : documents.values()) {
            used += d.bytes.length;
        }
        return used;
    }

    public synchronized void setBytes(Document d, byte[] bytes) {
        d.bytes = bytes;
        touch(d.folderId);
    }

    public synchronized void removeDocument(String id) {
        Document d = documents.remove(id);
        if (d != null) {
            touch(d.folderId);
        }
    }

    /** removes the folder with everything below it */
    public synchronized void removeFolder(String id) {
        Folder f = folders.get(id);
        if (f != null) {
            clearFolder(id);
            folders.remove(id);
            touch(f.parentId);
        }
    }

    /** removes everything below the folder */
    public synchronized void clearFolder(String id) {
        for (Document d : documentsBelow(id)) {
            documents.remove(d.id);
        }
        for (Folder f : foldersBelow(id)) {
            folders.remove(f.id);
        }
        touch(id);
    }

    synchronized void touch(String folderId) {
        Folder f = folder(folderId);
        if (f != null) {
            f.modified = stamp();
        }
    }
}
