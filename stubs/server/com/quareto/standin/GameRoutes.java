/*
 * Stand-in for the game's own API (check_update, get_code, update_spy_word, spy_single questions).
 * Not the real server: state lives in memory and each answer is computed from the request and it.
 */
package com.quareto.standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class GameRoutes {
    private GameRoutes() {}

    static final String API = "/wp-content/themes/ringtone/api/";
    /** The newest version of the app this server knows of. */
    static final String NEWEST_VERSION = "1.0";
    /** Levels of a question folder; the screen ends a folder at this level. */
    static final int FOLDER_LEVELS = 25;

    /** Referral codes handed out, with the credit earned by referrals and not yet collected. */
    private static final Map<Integer, Integer> pendingCredit = new ConcurrentHashMap<>();

    static void register() {
        StandInServer.route(API + "check_update.php", r -> StandInServer.Response.text(
                compareVersions(r.param("version"), NEWEST_VERSION) < 0 ? "1" : "0"));
        StandInServer.route(API + "get_code.php", GameRoutes::getCode);
        StandInServer.route(API + "update_spy_word.php", GameRoutes::wordPack);
        StandInServer.route(API + "spy_single/get_question.php", GameRoutes::question);
        StandInServer.route(API + "spy_single/get_folders_question.php", GameRoutes::folders);
    }

    static int compareVersions(String a, String b) {
        String[] x = String.valueOf(a).trim().split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parse(String s) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    /** id < 0 or unknown: a new code; plus > 0: a referral that credits the code's owner; else the credit waiting for id. */
    private static StandInServer.Response getCode(StandInServer.Request r) {
        int id = parse(r.param("id") == null ? "-1" : r.param("id"));
        int plus = parse(r.param("plus") == null ? "0" : r.param("plus"));
        if (id < 0 || !pendingCredit.containsKey(id)) {
            if (plus > 0) return StandInServer.Response.json(404, "{\"error\":\"unknown code\"}");
            id = 1000 + pendingCredit.size();
            pendingCredit.put(id, 0);
            return StandInServer.Response.json("{\"code\":" + id + ",\"mony\":0}");
        }
        if (plus > 0) {
            pendingCredit.merge(id, plus, Integer::sum);
            return StandInServer.Response.json("{\"code\":" + id + ",\"mony\":0}");
        }
        int mony = pendingCredit.put(id, 0);
        return StandInServer.Response.json("{\"code\":" + id + ",\"mony\":" + mony + "}");
    }

    /** Pack number n of a category: ten new words, each with its hint. */
    private static StandInServer.Response wordPack(StandInServer.Request r) {
        String table = String.valueOf(r.param("type")).trim();
        int number = parse(String.valueOf(r.param("number")));
        StringBuilder words = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
            if (i > 1) words.append(',');
            words.append("{\"name\":\"").append(table).append(' ').append(number).append('-').append(i)
                 .append("\",\"help\":\"").append(table).append(" hint ").append(i).append("\"}");
        }
        return StandInServer.Response.json("{\"" + table + "\":[" + words + "]}");
    }

    /** Folders of each room, in order; finishing a folder opens the next one (the last opens the next room). */
    static final String[][] FOLDERS = {
            {"public", "public_1", "public_2"},
            {"country", "country_1", "country_2"},
            {"city", "city_1", "city_2"},
            {"location", "location_1", "location_2"},
    };

    /** What finishing a folder opens: the next folder of its room, or the next room; "0" for nothing. */
    static String opens(String folder) {
        for (int room = 0; room < FOLDERS.length; room++)
            for (int f = 1; f < FOLDERS[room].length; f++)
                if (FOLDERS[room][f].equals(folder)) {
                    if (f + 1 < FOLDERS[room].length) return FOLDERS[room][f + 1];
                    return room + 1 < FOLDERS.length ? FOLDERS[room + 1][0] : "0";
                }
        return "0";
    }

    /** The folders of a room; its first folder is open to everyone, the others open as they are finished. */
    private static StandInServer.Response folders(StandInServer.Request r) {
        String room = String.valueOf(r.param("name")).trim();
        StringBuilder list = new StringBuilder("[");
        for (String[] folders : FOLDERS) {
            if (!folders[0].equals(room)) continue;
            for (int f = 1; f < folders.length; f++)
                list.append(f > 1 ? "," : "").append("{\"name_en\":\"").append(folders[f]).append("\",\"name_fa\":\"")
                    .append("پوشه ").append(f).append("\",\"status\":\"").append(f == 1 ? "1" : "0").append("\"}");
        }
        return StandInServer.Response.json(list.append(']').toString());
    }

    /** The question of a level of a folder: option (level % 4) + 1 is right; the last level opens what comes next. */
    private static StandInServer.Response question(StandInServer.Request r) {
        int level = parse(String.valueOf(r.param("level")));
        String folder = String.valueOf(r.param("type")).trim();
        if (level < 1 || level >= FOLDER_LEVELS) return StandInServer.Response.json("{}");
        int right = level % 4 + 1;
        StringBuilder q = new StringBuilder("{\"question\":\"").append(folder).append(" question ").append(level)
                .append("\",\"help\":\"hint for question ").append(level).append("\",\"pic\":\"\",\"status\":\"")
                .append(level == FOLDER_LEVELS - 1 ? opens(folder) : "0").append('"');
        for (int i = 1; i <= 4; i++)
            q.append(",\"option_").append(i).append("\":\"answer ").append(level * 10 + i)
             .append("\",\"answer_").append(i).append("\":\"").append(i == right).append('"')
             .append(",\"help_option_").append(i).append("\":\"").append(i == right ? "right" : "wrong")
             .append(": answer ").append(level * 10 + i).append('"');
        return StandInServer.Response.json(q.append('}').toString());
    }
}
