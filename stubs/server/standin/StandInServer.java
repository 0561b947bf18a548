// Local stand-in for the cloud document service, which cannot be had here: HTTPS on 127.0.0.1, answering the app's paths.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    private static StandInServer instance;

    /** the version checkAndroidAppUpgrade.do offers, whether it is forced, and the package /surclient/ serves */
    public volatile String offeredVersion;
    public volatile boolean forcedUpgrade;
    public volatile String packageFile;
    public volatile byte[] packageBytes;
    /** the pause in ms between the 64 KiB pieces of downloadDoc.do; a test slows it to act while a download is in flight */
    public volatile int downloadPause;
    /** what the reports sent: each request's fields */
    public final List<Map<String, String>> channelReports = list();
    public final List<Map<String, String>> deviceReports = list();
    public final List<Map<String, String>> referrerReports = list();
    public final List<Map<String, String>> purchaseGuides = list();
    public final List<Map<String, String>> upgradeChecks = list();
    public final List<Map<String, String>> uploadFields = list();
    /** when above 0, the next block upload keeps that many bytes and answers 503, as a break midway */
    public volatile int bigUploadBreaksAfter;
    /** with the break, the server loses what it had of that upload, so the resume finds no offset */
    public volatile boolean bigUploadBreakLosesIt;
    /** the resume answers also tell the bytes held, under "received", which the app does not read */
    public volatile boolean resumeAnswersReceived;
    /** run once after the next need-update leaf list is answered, as a change made elsewhere meanwhile */
    public volatile Runnable afterLeafList;
    /** the next call of this path fails on the server's side: a 500 with no body */
    public volatile String failPath;
    /** the query part of the last downloadDoc.do address */
    public volatile String downloadQuery;
    /** the next answer of this path breaks off after its first entry, as a stream cut midway */
    public volatile String cutNextAnswerOf;

    private final HttpsServer server;
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, Path> paths = new HashMap<String, Path>();
    /** big uploads in progress: upload_id to the bytes received */
    private final Map<String, ByteArrayOutputStream> uploads = new HashMap<String, ByteArrayOutputStream>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    interface Path {
        /** the answer's text, or null when the handler sent the answer itself */
        String serve(Call c) throws Exception;
    }

    /** thrown by a handler to answer at once, e.g. with a bare error code */
    static final class Answer extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String text;

        Answer(String text) {
            this.text = text;
        }
    }

    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                instance = new StandInServer();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        return instance;
    }

    private StandInServer() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(System.getProperty("test.ssl.keystore"));
        try {
            keys.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in server");
                t.setDaemon(true);
                return t;
            }
        }));
        server.createContext("/", this::handle);
        table();
        reset();
        // the dispatcher thread takes the daemon state of the thread that starts the server
        Thread starter = new Thread(new Runnable() {
            public void run() {
                server.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized Account addAccount(String account, String password) {
        Account a = new Account(account, password);
        accounts.put(account.toLowerCase(Locale.US), a);
        return a;
    }

    public synchronized Account account(String name) {
        return name == null ? null : accounts.get(name.toLowerCase(Locale.US));
    }

    public synchronized void reset() {
        accounts.clear();
        uploads.clear();
        for (List<Map<String, String>> l : Arrays.asList(channelReports, deviceReports, referrerReports, purchaseGuides, upgradeChecks, uploadFields)) {
            l.clear();
        }
        offeredVersion = "1.0";
        forcedUpgrade = false;
        packageFile = "update.apk";
        downloadPause = 0;
        bigUploadBreaksAfter = 0;
        bigUploadBreakLosesIt = false;
        resumeAnswersReceived = false;
        afterLeafList = null;
        failPath = null;
        downloadQuery = null;
        cutNextAnswerOf = null;
        // the app's download progress counts with a package of about 4 MiB
        packageBytes = new byte[4 * 1024 * 1024];
        for (int i = 0; i < packageBytes.length; i++) {
            packageBytes[i] = (byte) (i ^ i >> 12);
        }
    }

    /** every path the app calls, each to its handler */
    private void table() {
        paths.put("checkAccountsGetServer.do", this::signIn);
        paths.put("register.do", this::signUp);
        paths.put("purchaseGuide.do", this::purchaseGuide);
        paths.put("protect/registerReferrer.do", this::referrer);
        paths.put("protect/getUserSpaceMessage.do", this::settings);
        paths.put("protect/changePwd.do", this::password);
        paths.put("protect/setPwd.do", this::password);
        paths.put("protect/feedback.do", this::feedback);
        paths.put("protect/getDirstoJSON.do", this::folders);
        paths.put("protect/getUserAllDirByJSON.do", this::allFolders);
        paths.put("protect/getDocstoJSON.do", this::documents);
        paths.put("protect/getUserAllDocByJSON.do", this::allDocuments);
        paths.put("protect/getNeedUpdateDirList.do", this::changedFolders);
        paths.put("protect/getNeedUpdateLeafDirList.do", this::changedFolders);
        paths.put("protect/addDir.do", this::addDir);
        paths.put("protect/renameDir.do", this::renameDir);
        paths.put("protect/renameDoc.do", this::renameDoc);
        paths.put("protect/logicDeleteDoc.do", this::deleteDoc);
        paths.put("protect/logicDeleteDir.do", this::deleteDir);
        paths.put("protect/logicDeleteRecDir.do", this::clearDir);
        paths.put("protect/sendTo.do", this::share);
        paths.put("protect/printdocCheck.do", this::printCheck);
        paths.put("protect/printdoc.do", this::printPage);
        paths.put("protect/downloadDoc.do", this::download);
        paths.put("addTank.do", this::addToMine);
        paths.put("addImageTank.do", this::addToMine);
        paths.put("ifFileExistExtral1.do", this::fileExist);
        paths.put("createfile1.do", this::createFile);
        paths.put("backupupload.do", this::upload);
        paths.put("ReplaceDocNew.do", this::replace);
        paths.put("addtranstask.do", this::addTrans);
        paths.put("resume/get_upload_id.do", this::uploadId);
        paths.put("resume/get_offset.do", this::offset);
        paths.put("resume/upload_big_file.do", this::uploadBig);
        paths.put("analysisChannel.do", this::channel);
        paths.put("deviceSpread.do", this::device);
        paths.put("checkAndroidAppUpgrade.do", this::upgrade);
    }

    private void handle(HttpExchange exchange) {
        try {
            Call c = new Call(exchange);
            Path p = c.path.startsWith("surclient/") ? (Path) this::packageDownload : paths.get(c.path);
            if (p == null) {
                System.err.println("stand-in server: no path " + c.path);
                c.send(404, "text/plain", new byte[0]);
                return;
            }
            if (c.path.equals(failPath)) {
                failPath = null;
                c.send(500, "text/plain", new byte[0]);
                return;
            }
            String answer;
            try {
                synchronized (this) {
                    answer = p.serve(c);
                    if (answer != null && c.path.equals(cutNextAnswerOf)) {
                        cutNextAnswerOf = null;
                        answer = answer.substring(0, answer.indexOf("},") + 2);
                    }
                }
            } catch (Answer a) {
                answer = a.text;
            }
            if (answer != null) {
                c.reply(answer);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    // ---- account ----

    /** the account the request names; unknown answers "0", a wrong MD5 password "-1" */
    private Account auth(Call c) {
        Account a = account(c.get("account"));
        if (a == null) {
            throw new Answer("0");
        }
        String apwd = c.get("apwd");
        if (apwd != null && !apwd.equalsIgnoreCase(a.apwd())) {
            throw new Answer("-1");
        }
        return a;
    }

    private String signIn(Call c) {
        return loginXml(auth(c));
    }

    /** the answer LoginResultParser reads; every server it names is this one */
    private String loginXml(Account a) {
        return xml("result", "resultCode", 1, "servername", address(), "dbservername", address(),
                "webservername", address(), "svgservername", address(), "privatekey", a.privateKey);
    }

    /** register.do: a new account with its folders, answered as a sign-in; else a SignupException code */
    private String signUp(Call c) {
        String email = c.get("regemail");
        String password = c.get("regpassword");
        if (email == null || email.length() == 0 || password == null) {
            return "-1";
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+|\\+?\\d{7,15}")) {
            return "1";
        }
        if (account(email) != null) {
            return "10";
        }
        if (password.length() < 8 || password.length() > 64) {
            return "7";
        }
        if (!password.equals(c.get("regpassword2"))) {
            return "8";
        }
        return loginXml(addAccount(email, password));
    }

    private String purchaseGuide(Call c) {
        purchaseGuides.add(new LinkedHashMap<String, String>(c.params));
        return success(true);
    }

    private String referrer(Call c) {
        auth(c);
        referrerReports.add(new LinkedHashMap<String, String>(c.params));
        return json(Arrays.asList(map("result", "1")));
    }

    /** changePwd.do and setPwd.do: the old password (as typed) must match; a wrong one answers -1 */
    private String password(Call c) {
        Account a = auth(c);
        if (!a.password.equals(c.get("oldpwd"))) {
            return "-1";
        }
        a.password = c.get("newpwd");
        if (c.get("question") != null) {
            a.question = c.get("question");
            a.answer = c.get("answer");
        }
        return success(true);
    }

    private String feedback(Call c) {
        auth(c).feedback.add(new LinkedHashMap<String, String>(c.params));
        return success(true);
    }

    private String settings(Call c) {
        Account a = auth(c);
        return json(map("allSpace", a.allSpace, "state", a.state, "usedSpace", a.usedSpace(),
                "rootDirID", a.root.id, "userID", a.userId, "userID36", Long.toString(Long.parseLong(a.userId), 36),
                "receivedID", a.received.id, "publicDirID", a.publicFolder.id,
                "rootDirModifyTime", String.valueOf(a.root.modified), "syncDirId", a.sync.id));
    }

    // ---- folders and documents ----

    private String folders(Call c) {
        Account a = auth(c);
        return folderList(a, a.folders(c.get("dirId")));
    }

    private String allFolders(Call c) {
        Account a = auth(c);
        return folderList(a, a.foldersBelow(c.get("dirId")));
    }

    private String documents(Call c) {
        Account a = auth(c);
        return documentList(a, a.documents(c.get("dirId")));
    }

    private String allDocuments(Call c) {
        Account a = auth(c);
        return documentList(a, a.documentsBelow(c.get("dirId")));
    }

    /** the folder and those below it changed after "lmt" (or "lsmt"), in milliseconds */
    private String changedFolders(Call c) {
        Account a = auth(c);
        long since = c.getLong(c.get("lmt") != null ? "lmt" : "lsmt", 0);
        List<Folder> changed = new ArrayList<Folder>();
        Folder top = a.folder(c.get("dirId"));
        if (top != null && top.modified > since) {
            changed.add(top);
        }
        for (Folder f : a.foldersBelow(c.get("dirId"))) {
            if (f.modified > since) {
                changed.add(f);
            }
        }
        String answer = folderList(a, changed);
        Runnable r = afterLeafList;
        if (r != null && c.path.endsWith("LeafDirList.do")) {
            afterLeafList = null;
            r.run();
        }
        return answer;
    }

    private String addDir(Call c) {
        Account a = auth(c);
        if (a.folder(c.get("dirId")) == null) {
            return json(map("success", false));
        }
        Map<String, Object> m = folderJson(a, a.addFolder(c.get("dirId"), c.get("dirName")));
        m.put("success", true);
        return json(m);
    }

    private String renameDir(Call c) {
        Folder f = auth(c).folder(c.get("dirId"));
        if (f != null) {
            f.name = c.get("dirName");
            auth(c).touch(f.id);
        }
        return success(f != null);
    }

    private String renameDoc(Call c) {
        Document d = auth(c).document(c.get("docId"));
        if (d != null) {
            d.name = c.get("docName");
            auth(c).touch(d.folderId);
        }
        return success(d != null);
    }

    private String deleteDoc(Call c) {
        Account a = auth(c);
        boolean found = a.document(c.get("docId")) != null;
        a.removeDocument(c.get("docId"));
        return success(found);
    }

    private String deleteDir(Call c) {
        Account a = auth(c);
        Folder f = a.folder(c.get("dirId"));
        if (f != null && f != a.root) {
            a.removeFolder(f.id);
        }
        return success(f != null && f != a.root);
    }

    private String clearDir(Call c) {
        Account a = auth(c);
        boolean found = a.folder(c.get("dirId")) != null;
        if (found) {
            a.clearFolder(c.get("dirId"));
        }
        return success(found);
    }

    /** docIds is "doc_<id>", several joined by commas */
    private String share(Call c) {
        Account a = auth(c);
        List<Map<String, Object>> docs = new ArrayList<Map<String, Object>>();
        for (String id : c.get("docIds").split(",")) {
            Document d = a.document(id.replace("doc_", ""));
            if (d != null) {
                d.shareUrl = "https://" + address() + "/s/" + Account.md5((d.id + a.privateKey).getBytes()).substring(0, 10);
                docs.add(map("docId", d.id, "docName", d.fullName(), "docUrl", d.shareUrl,
                        "docUrlLong", "https://" + address() + "/protect/printdoc.do?doc_id=" + d.id));
            }
        }
        return json(map("firstName", a.name.split("@")[0], "result", !docs.isEmpty(), "docs", docs));
    }

    private String printCheck(Call c) {
        Document d = auth(c).document(c.get("docId"));
        return json(map("success", d != null && d.layout ? 1 : 0));
    }

    /** the preview page FileViewerActivity loads */
    private String printPage(Call c) throws Exception {
        Document d = auth(c).document(c.get("doc_id"));
        if (d == null) {
            c.send(404, "text/plain", new byte[0]);
            return null;
        }
        String text = d.ext.equalsIgnoreCase(".txt") ? "<pre>" + escape(new String(d.bytes, StandardCharsets.UTF_8)) + "</pre>" : "";
        String page = "<html><head><title>" + escape(d.fullName()) + "</title></head><body><h1>" + escape(d.fullName())
                + "</h1><p>" + d.pages + " page(s), " + d.bytes.length + " bytes</p>" + text + "</body></html>";
        c.send(200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
        return null;
    }

    private String download(Call c) throws Exception {
        downloadQuery = c.exchange.getRequestURI().getRawQuery();
        Document d = auth(c).document(c.get("doc_id"));
        if (d == null) {
            c.send(404, "text/plain", new byte[0]);
        } else {
            sendInPieces(c, "application/octet-stream", d.bytes, downloadPause);
        }
        return null;
    }

    /** copies a document, e.g. a received one, into the account's root */
    private String addToMine(Call c) {
        Account a = auth(c);
        Document d = a.document(c.get("docId"));
        if (d == null) {
            return "fail";
        }
        a.addDocument(a.root.id, d.name, d.ext, d.bytes).layout = d.layout;
        return "success";
    }

    // ---- upload and backup ----

    /** the folder a sync request names: its id, else its path below the root ("a/b/name"), made when asked */
    private Folder target(Account a, String folderId, String path, boolean make) {
        if (folderId != null && folderId.length() > 0) {
            return a.folder(folderId);
        }
        Folder f = a.root;
        String[] parts = path == null ? new String[0] : path.split("/", -1);
        for (int i = 0; i < parts.length - 1 && f != null; i++) {
            if (parts[i].length() > 0) {
                Folder next = a.folderNamed(f.id, parts[i]);
                f = next == null && make ? a.addFolder(f.id, parts[i]) : next;
            }
        }
        return f;
    }

    /** 2 stored and unchanged, 9 stored but changed (with its id), 3 the same bytes stored elsewhere, 1 new */
    private String fileExist(Call c) {
        Account a = auth(c);
        String name = c.get("name");
        Folder f = target(a, c.get("parentdirid"), c.get("dirPath"), false);
        Document d = f == null ? null : a.documentNamed(f.id, name);
        int code;
        if (d != null) {
            code = Account.md5(d.bytes).equalsIgnoreCase(c.get("digest")) ? 2 : 9;
        } else {
            code = a.documentWithDigest(c.get("digest")) != null ? 3 : 1;
        }
        return xml("result", "resultCode", code, "id", d == null ? "" : d.id, "name", d == null ? name : d.fullName(), "canConvert", 0);
    }

    /** makes the document (type 2) or folder (type 1) and its folders; a document with the same bytes lends them */
    private String createFile(Call c) {
        Account a = auth(c);
        Folder f = target(a, c.get("parentdirid"), c.get("path"), true);
        if (f == null) {
            throw new Answer("5");
        }
        String name = c.get("name");
        String id;
        if ("1".equals(c.get("type"))) {
            Folder sub = a.folderNamed(f.id, name);
            id = (sub != null ? sub : a.addFolder(f.id, name)).id;
        } else {
            Document d = a.documentNamed(f.id, name);
            if (d == null) {
                int dot = name.lastIndexOf('.');
                d = a.addDocument(f.id, dot < 0 ? name : name.substring(0, dot), dot < 0 ? "" : name.substring(dot), null);
            }
            Document same = a.documentWithDigest(c.get("rsrv1"));
            if (same != null && same != d) {
                a.setBytes(d, same.bytes);
            }
            d.created = d.modified = time(c.get("createTime"), d.created);
            id = d.id;
        }
        return xml("file", "id", id, "name", name, "parentid", f.id);
    }

    /** backupupload.do: the "image" part becomes the document's bytes; 1 is success */
    private String upload(Call c) {
        uploadFields.add(new LinkedHashMap<String, String>(c.params));
        Account a = auth(c);
        Document d = a.document(c.get("id"));
        if (d == null || c.file == null) {
            return "0";
        }
        a.setBytes(d, c.file);
        return "1";
    }

    /** ReplaceDocNew.do: as upload, but 0 is success */
    private String replace(Call c) {
        Account a = auth(c);
        Document d = a.document(c.get("id"));
        if (d == null || c.file == null) {
            return "1";
        }
        a.setBytes(d, c.file);
        d.modified = time(c.get("modifyTime"), Account.stamp());
        return "0";
    }

    /** addtranstask.do: type 2 deletes fileId, otherwise the transfer is recorded; 1 is success */
    private String addTrans(Call c) {
        Account a = auth(c);
        if ("2".equals(c.get("type"))) {
            a.removeDocument(c.get("fileId"));
        } else {
            a.transfers.add(new LinkedHashMap<String, String>(c.params));
        }
        return "1";
    }

    private String uploadId(Call c) {
        auth(c);
        String id = Account.nextId();
        uploads.put(id, new ByteArrayOutputStream());
        return resume(id, "success", true, "upload_id", id);
    }

    private String offset(Call c) {
        auth(c);
        ByteArrayOutputStream received = uploads.get(c.get("upload_id"));
        return received == null ? resume(null, "success", false) : resume(c.get("upload_id"), "success", true, "offset", String.valueOf(received.size()));
    }

    private String resume(String id, Object... keysAndValues) {
        Map<String, Object> m = map(keysAndValues);
        if (resumeAnswersReceived) {
            m.put("received", uploads.containsKey(id) ? uploads.get(id).size() : 0);
        }
        return json(m);
    }

    /** a PUT of the file from "offset" on; once "size" bytes are in, they become the document's */
    private String uploadBig(Call c) throws Exception {
        Account a = auth(c);
        Document d = a.document(c.get("id"));
        ByteArrayOutputStream received = uploads.get(c.get("upload_id"));
        if (d == null || received == null) {
            uploads.remove(c.get("upload_id"));
            return resume(null, "success", false);
        }
        byte[] before = received.toByteArray();
        received.reset();
        received.write(before, 0, (int) Math.min(before.length, c.getLong("offset", 0)));
        int cut = bigUploadBreaksAfter;
        if (cut > 0) {
            bigUploadBreaksAfter = 0;
            received.write(c.body, 0, Math.min(cut, c.body.length));
            if (bigUploadBreakLosesIt) {
                uploads.remove(c.get("upload_id"));
            }
            c.send(503, "text/plain", new byte[0]);
            return null;
        }
        received.write(c.body, 0, c.body.length);
        if (received.size() < c.getLong("size", received.size())) {
            return resume(c.get("upload_id"), "success", false);
        }
        a.setBytes(d, received.toByteArray());
        String answer = resume(c.get("upload_id"), "success", true);
        uploads.remove(c.get("upload_id"));
        return answer;
    }

    // ---- reports and upgrade ----

    private String channel(Call c) {
        channelReports.add(new LinkedHashMap<String, String>(c.params));
        return json(map("code", "1"));
    }

    private String device(Call c) {
        deviceReports.add(new LinkedHashMap<String, String>(c.params));
        return success(true);
    }

    /** 70 nothing newer, 71 an optional upgrade, 72 a forced one */
    private String upgrade(Call c) {
        upgradeChecks.add(new LinkedHashMap<String, String>(c.params));
        int code = compareVersions(c.get("version"), offeredVersion) < 0 ? (forcedUpgrade ? 72 : 71) : 70;
        return json(map("code", code, "file", packageFile));
    }

    private String packageDownload(Call c) throws Exception {
        if (c.path.equals("surclient/" + packageFile)) {
            sendInPieces(c, "application/vnd.android.package-archive", packageBytes, 10);
        } else {
            c.send(404, "text/plain", new byte[0]);
        }
        return null;
    }

    /** sent in pieces at a network's pace, so the app's progress reports come while it downloads */
    private static void sendInPieces(Call c, String type, byte[] bytes, int pause) throws Exception {
        c.exchange.getResponseHeaders().set("Content-Type", type);
        c.exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = c.exchange.getResponseBody();
        for (int i = 0; i < bytes.length; i += 65536) {
            out.write(bytes, i, Math.min(65536, bytes.length - i));
            out.flush();
            Thread.sleep(pause);
        }
        out.close();
    }

    static int compareVersions(String a, String b) {
        String[] x = (a == null ? "" : a).split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0;
            int q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    // ---- answers ----

    private static int number(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D.*", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Map<String, Object> folderJson(Account a, Folder f) {
        return map("dirId", f.id, "dirName", f.name, "parentid", f.parentId == null ? "" : f.parentId,
                "filesize", a.itemCount(f.id), "canBeDownload", "true", "allParentid", f.allParentid,
                "hasSource", "false", "star", "0", "gif", "", "canBeEmailed", true,
                "UTCCreateTimeStr", utc(f.created), "UTCModifyTimeStr", utc(f.modified),
                "tmodifyTime", String.valueOf(f.modified), "lsmt", String.valueOf(f.modified),
                "isThird", "0", "belongThird", "0");
    }

    private String folderList(Account a, List<Folder> folders) {
        List<Object> list = new ArrayList<Object>();
        for (Folder f : folders) {
            list.add(folderJson(a, f));
        }
        return json(list);
    }

    /** the FileInfo fields; the size is the byte count as text */
    private String documentList(Account a, List<Document> documents) {
        List<Object> list = new ArrayList<Object>();
        for (Document d : documents) {
            Folder f = a.folder(d.folderId);
            list.add(map("docId", d.id, "docName", d.name, "dirId", d.folderId, "hasSource", true,
                    "hasLayout", d.layout, "pageCount", d.pages, "isCanceledState", "0", "docNameCode", d.name,
                    "UTCCreateTimeStr", utc(d.created), "UTCModifyTimeStr", utc(d.modified),
                    "srcExtension", d.ext, "gif", "", "docState", "0", "readState", "0", "srcHasType", "0",
                    "size", String.valueOf(d.bytes.length), "creator", a.name, "mysize", String.valueOf(d.bytes.length),
                    "canBeDownload", true, "allParentid", f == null ? "" : f.childChain(), "star", "0",
                    "metaV", "1", "belongThird", "0"));
        }
        return json(list);
    }

    private String success(boolean success) {
        return json(map("success", success));
    }

    private String json(Object o) {
        return gson.toJson(o);
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    static String xml(String root, Object... keysAndValues) {
        StringBuilder sb = new StringBuilder("<" + root + ">");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            sb.append('<').append(keysAndValues[i]).append('>').append(escape(String.valueOf(keysAndValues[i + 1])))
                    .append("</").append(keysAndValues[i]).append('>');
        }
        return sb.append("</").append(root).append('>').toString();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** the "yyyy-MM-dd HH:mm:ss" UTC text the app keeps */
    static String utc(long time) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(time));
    }

    static long time(String utc, long otherwise) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(utc).getTime();
        } catch (Exception e) {
            return otherwise;
        }
    }

    private static List<Map<String, String>> list() {
        return Collections.synchronizedList(new ArrayList<Map<String, String>>());
    }
}
