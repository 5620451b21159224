// Stand-in for the cloud-data backup server (the revert check KpCloudCtrlsys and the backup
// archive download), which cannot be had here; part of StandInServer. It holds backup files per
// uid and package and builds the .tar.gz on each download: a backup/ folder with backup.sh (a
// first line, then one "cp -rf <src>/<name> /data/data/<pkg>/<dir>/;" line per top-level name)
// and those files.
package standin;

import static standin.StandInServer.obj;

import com.sun.net.httpserver.HttpExchange;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RevertEndpoints {

    public static final String CHECK_PATH = "/KpWebSDKApi/KpCloudCtrlsys/index.php";
    public static final String DOWNLOAD_PATH = "/KpWebSDKApi/backup/";
    private static final String SOURCE_DIR = "/sdcard/kpbackup/backup";

    private static final Map<StandInServer, RevertEndpoints> INSTANCES = new ConcurrentHashMap<>();

    /** One backup file: where it goes under /data/data/<pkg>/ (e.g. "files/") and its path in backup/. */
    private static final class Entry {
        final String dir;
        final String path;
        final byte[] content;

        Entry(String dir, String path, byte[] content) {
            this.dir = dir;
            this.path = path;
            this.content = content;
        }
    }

    private final StandInServer server;
    private final Map<String, List<Entry>> backups = new ConcurrentHashMap<>();

    private RevertEndpoints(StandInServer server) {
        this.server = server;
        server.route(CHECK_PATH, this::check);
        server.route(DOWNLOAD_PATH, this::download);
    }

    /** The revert endpoints of that server, registered on first use. */
    public static RevertEndpoints of(StandInServer server) {
        return INSTANCES.computeIfAbsent(server, RevertEndpoints::new);
    }

    /**
     * Adds a file to the backup of uid and pkg: dir is its place under /data/data/pkg/ ("files/"),
     * path its name in backup/, whose first part is what backup.sh copies ("saves/slot1.dat").
     */
    public void addFile(String uid, String pkg, String dir, String path, byte[] content) {
        backups.computeIfAbsent(key(uid, pkg), k -> new ArrayList<>()).add(new Entry(dir, path, content.clone()));
    }

    public void clear() { backups.clear(); }

    private static String key(String uid, String pkg) { return uid + "\n" + pkg; }

    /** POST f=check&p={uid,pkgname,padcode,appinfo}&v=..: {rt:1, info:"{download}", err:""} or rt:0. */
    private void check(HttpExchange ex) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : StandInServer.readBody(ex).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        if (!"check".equals(form.get("f"))) {
            StandInServer.sendJson(ex, 200, obj("rt", 0, "info", "", "err", "unknown f"));
            return;
        }
        JSONObject p = StandInServer.parse(form.getOrDefault("p", ""));
        String uid = p.optString("uid");
        String pkg = p.optString("pkgname");
        if (!backups.containsKey(key(uid, pkg))) {
            StandInServer.sendJson(ex, 200, obj("rt", 0, "info", "", "err", "no backup"));
            return;
        }
        String url = server.url() + DOWNLOAD_PATH + pkg + ".tar.gz?uid=" + URLEncoder.encode(uid, StandardCharsets.UTF_8);
        StandInServer.sendJson(ex, 200, obj("rt", 1, "info", obj("download", url).toString(), "err", ""));
    }

    /** GET <pkg>.tar.gz?uid=..; a "range: bytes=N-" header answers 206 from N. */
    private void download(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(DOWNLOAD_PATH.length());
        String pkg = name.endsWith(".tar.gz") ? name.substring(0, name.length() - ".tar.gz".length()) : name;
        List<Entry> entries = backups.get(key(StandInServer.query(ex).get("uid"), pkg));
        if (entries == null) {
            StandInServer.send(ex, 404, "no backup".getBytes(StandardCharsets.UTF_8), "text/plain");
            return;
        }
        byte[] archive = archive(pkg, entries);
        String range = ex.getRequestHeaders().getFirst("range");
        if (range != null && range.matches("bytes=\\d+-")) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from >= archive.length) {
                StandInServer.send(ex, 416, new byte[0], "application/gzip");
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (archive.length - 1) + "/" + archive.length);
            byte[] part = new byte[archive.length - from];
            System.arraycopy(archive, from, part, 0, part.length);
            StandInServer.send(ex, 206, part, "application/gzip");
        } else {
            StandInServer.send(ex, 200, archive, "application/gzip");
        }
    }

    private static byte[] archive(String pkg, List<Entry> entries) throws IOException {
        StringBuilder sh = new StringBuilder("#!/system/bin/sh\n");
        List<String> lines = new ArrayList<>();
        for (Entry e : entries) {
            String top = e.path.split("/")[0];
            String line = "cp -rf " + SOURCE_DIR + "/" + top + " /data/data/" + pkg + "/" + e.dir + ";";
            if (!lines.contains(line)) {
                lines.add(line);
                sh.append(line).append('\n');
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(bytes))) {
            tar.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
            tar.putArchiveEntry(new TarArchiveEntry("backup/"));
            tar.closeArchiveEntry();
            put(tar, "backup/backup.sh", sh.toString().getBytes(StandardCharsets.UTF_8));
            for (Entry e : entries) {
                put(tar, "backup/" + e.path, e.content);
            }
        }
        return bytes.toByteArray();
    }

    private static void put(TarArchiveOutputStream tar, String name, byte[] content) throws IOException {
        TarArchiveEntry entry = new TarArchiveEntry(name);
        entry.setSize(content.length);
        tar.putArchiveEntry(entry);
        tar.write(content);
        tar.closeArchiveEntry();
    }
}
