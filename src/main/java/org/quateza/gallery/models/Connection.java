package org.quateza.gallery.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A saved connection: an address of the form user[:password]@host[:port] under a nickname, with
 * how often it was used. Kept as JSON in the "connections" preferences file, one entry per id.
 */
public class Connection {
    public final UUID id;
    public String nickname;
    public String address;
    public int timesUsed;

    public Connection(UUID id, String nickname, String address, int timesUsed) {
        this.id = id;
        this.nickname = nickname;
        this.address = address;
        this.timesUsed = timesUsed;
    }

    public Uri getUri() {
        return Uri.parse("ssh://" + address);
    }

    public void save(Context context) {
        try {
            String json = new JSONObject().put("nickname", nickname).put("address", address)
                    .put("used", timesUsed).toString();
            // An entry with the same id is replaced, so saving a loaded connection updates it in
            // place. apply writes to disk in the background.
            store(context).edit().putString(id.toString(), json).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Every saved connection, most used first.
     */
    public static List<Connection> all(Context context) {
        List<Connection> connections = new ArrayList<>();
        for (Map.Entry<String, ?> entry : store(context).getAll().entrySet()) {
            try {
                // Every value in the file is parsed as a JSON string, so one malformed entry makes
                // the whole listing throw.
                JSONObject json = new JSONObject((String) entry.getValue());
                connections.add(new Connection(UUID.fromString(entry.getKey()), json.getString("nickname"),
                        json.getString("address"), json.getInt("used")));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        Collections.sort(connections, new Comparator<Connection>() {
            @Override
            public int compare(Connection a, Connection b) {
                // Putting b before a sorts in descending order: counts 3, 7, 1 come out as 7, 3,
                // 1. Collections.sort is stable, so ties keep the order in which the preferences
                // were iterated.
                return Integer.compare(b.timesUsed, a.timesUsed);
            }
        });
        return connections;
    }

    /**
     * This loads and sorts every entry in order to find one, and returns null when the id is
     * absent.
     */
    public static Connection get(Context context, UUID id) {
        for (Connection connection : all(context)) {
            if (connection.id.equals(id)) {
                return connection;
            }
        }
        return null;
    }

    /**
     * The match is exact and case-sensitive. When several connections share an address, the first
     * in the list, which is the most used, wins.
     */
    public static Connection find(Context context, String address) {
        for (Connection connection : all(context)) {
            if (connection.address.equals(address)) {
                return connection;
            }
        }
        return null;
    }

    /**
     * Opens an SSH session to an ssh:// address, with the password the address carries. Host keys
     * are accepted as they come.
     */
    public static Session openSession(Uri uri) throws JSchException {
        // The split happens at the first colon only, so "bob:a:b" gives the user "bob" and the
        // password "a:b". Without user info, valueOf yields "null" as the user name and no
        // password is set.
        String[] userInfo = String.valueOf(uri.getUserInfo()).split(":", 2);
        // A URI without a port reports -1, which becomes 22.
        Session session = new JSch().getSession(userInfo[0], uri.getHost(), uri.getPort() < 0 ? 22 : uri.getPort());
        if (userInfo.length > 1) {
            session.setPassword(userInfo[1]);
        }
        session.setConfig("StrictHostKeyChecking", "no");
        // The timeout is 15000 ms, and the session is already connected when it is returned.
        session.connect(15000);
        return session;
    }

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("connections", Context.MODE_PRIVATE);
    }
}
