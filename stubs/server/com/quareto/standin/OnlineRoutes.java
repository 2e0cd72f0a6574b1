/*
 * Stand-in for the game server's online API (spy_online/*.php): not the real server. Users,
 * categories, questions, rates, answered questions and spam reports live in memory; every answer is
 * computed from the request and that state. The players of a category are those who wrote a question
 * or were rated in it. Pages hold PAGE rows, 1-based; "nothing" is exactly [].
 */
package com.quareto.standin;

import com.quareto.standin.StandInServer.Request;
import com.quareto.standin.StandInServer.Response;

import java.util.*;

final class OnlineRoutes {
    private OnlineRoutes() {}

    static final String BASE = "/wp-content/themes/ringtone/api/spy_online/";
    static final int PAGE = 10;

    private static final class User { int id; String username, password, number; }
    private static final class Question { int id, userId, rate; String cateId, question, help; String[] options = new String[4], answers = new String[4]; }

    private static final List<User> users = new ArrayList<>();
    private static final List<Question> questions = new ArrayList<>();
    private static final Map<String, Integer> rates = new HashMap<>();
    private static final Set<String> answered = new HashSet<>();
    private static final List<String[]> reports = new ArrayList<>();
    /** id, name-en, name-fa, status */
    private static final String[][] categories = {
            {"1", "Places", "مکان‌ها", "true"}, {"2", "Foods", "غذاها", "true"},
            {"3", "Things", "اشیا", "true"}, {"4", "Jobs", "شغل‌ها", "true"}, {"5", "Old", "قدیمی", "false"}};

    static void register() {
        route("check_username", r -> json(obj("status", String.valueOf(user(r.param("username")) != null), "message", "")));
        route("register", r -> {
            String u = val(r, "username");
            if (u.isEmpty() || user(u) != null)
                return json(obj("status", "false", "message", u.isEmpty() ? "نام کاربری خالی است" : "این نام کاربری گرفته شده است", "user_id", "0"));
            User n = new User();
            n.id = users.size() + 1; n.username = u; n.password = val(r, "password"); n.number = val(r, "number");
            users.add(n);
            return json(obj("status", "true", "message", "ثبت نام انجام شد", "user_id", String.valueOf(n.id)));
        });
        route("login", r -> {
            User u = user(r.param("username"));
            if (u == null || !u.password.equals(r.param("password")))
                return json(obj("status", "false", "message", "نام کاربری یا رمز عبور اشتباه است", "user_id", "0"));
            return json(obj("status", "true", "message", "خوش آمدید", "user_id", String.valueOf(u.id)));
        });
        route("get_category", r -> {
            List<String> out = new ArrayList<>();
            for (String[] c : categories) out.add(obj("id", c[0], "name-en", c[1], "name-fa", c[2], "status", c[3]));
            return arr(out);
        });
        route("get_users_new", r -> usersPage(r, false));
        route("get_users", r -> usersPage(r, true));
        route("get_rate_user", r -> json(obj("user_rate", rate(val(r, "user_id"), val(r, "cate_id")))));
        route("get_my_questions", r -> {
            List<String> out = new ArrayList<>();
            for (Question q : questions)
                if (String.valueOf(q.userId).equals(r.param("user_id")) && q.cateId.equals(r.param("cate_id"))) out.add(question(q, true, true));
            return arr(page(out, r.param("pagination")));
        });
        route("put_question_user", r -> {
            Question q = null;
            for (Question e : questions)
                if (String.valueOf(e.id).equals(r.param("question_id")) && String.valueOf(e.userId).equals(r.param("user_id"))) q = e;
            if (q == null) {
                q = new Question();
                q.id = questions.size() + 1; q.userId = num(r.param("user_id")); q.cateId = val(r, "cate_id");
                questions.add(q);
            }
            q.question = val(r, "question"); q.help = val(r, "help");
            for (int i = 0; i < 4; i++) { q.options[i] = val(r, "option_" + (i + 1)); q.answers[i] = "true".equals(r.param("answer_" + (i + 1))) ? "true" : "false"; }
            return json(obj("status", "true", "id", String.valueOf(q.id)));
        });
        route("get_questions_user", r -> {
            String a = val(r, "first_user_id"), b = val(r, "end_user_id"), c = val(r, "cate_id");
            Question last = null;
            for (Question q : questions) {
                if (!String.valueOf(q.userId).equals(b) || !q.cateId.equals(c)) continue;
                if (!answered.contains(a + "/" + q.id)) return arr(List.of(question(q, false, true)));
                last = q;
            }
            return last == null ? arr(List.of()) : arr(List.of(question(last, false, false)));
        });
        route("put_rate_user", r -> {
            String a = val(r, "first_user_id"), c = val(r, "cate_id"), b = val(r, "end_user_id");
            rates.merge(a + "/" + c, num(r.param("rate_first")), Integer::sum);
            answered.add(a + "/" + val(r, "question_id"));
            if (!b.equals("-1")) {
                rates.merge(b + "/" + c, num(r.param("rate_end")), Integer::sum);
                for (Question q : questions) if (String.valueOf(q.id).equals(r.param("question_id"))) q.rate += num(r.param("rate_end"));
            }
            return json(obj("rate_first", rate(a, c)));
        });
        route("post_spam", r -> {
            reports.add(new String[]{val(r, "hunter_user_id"), val(r, "question_id"), val(r, "user_id"), val(r, "cate_id")});
            return json(obj("status", "true"));
        });
        route("get_question_multi", r -> {
            List<String> out = new ArrayList<>();
            for (Question q : questions)
                if (!String.valueOf(q.userId).equals(r.param("first_user_id")) && q.cateId.equals(r.param("cate_id"))) out.add(question(q, false, true));
            Collections.shuffle(out);
            return arr(out);
        });
    }

    private static void route(String name, StandInServer.Handler h) {
        StandInServer.route(BASE + name + ".php", r -> { synchronized (OnlineRoutes.class) { return h.handle(r); } });
    }

    private static Response usersPage(Request r, boolean byRate) {
        String c = val(r, "category_id");
        List<User> list = new ArrayList<>();
        for (User u : users) if (plays(u.id, c)) list.add(0, u);
        if (byRate) list.sort((x, y) -> rate(String.valueOf(y.id), c) - rate(String.valueOf(x.id), c));
        List<String> out = new ArrayList<>();
        for (User u : list)
            out.add(obj("user_id", String.valueOf(u.id), "status", "true", "username", u.username, "user_rate", String.valueOf(rate(String.valueOf(u.id), c))));
        return arr(page(out, r.param("pagination")));
    }

    private static List<String> page(List<String> all, String p) {
        int from = (Math.max(num(p), 1) - 1) * PAGE;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + PAGE));
    }

    private static String question(Question q, boolean mine, boolean withHelp) {
        List<Object> kv = new ArrayList<>(List.of("id", String.valueOf(q.id)));
        if (mine) kv.addAll(List.of("cate_id", q.cateId, "rate", q.rate));
        kv.addAll(List.of("user_id", String.valueOf(q.userId), "question", q.question, "help", withHelp ? q.help : ""));
        for (int i = 0; i < 4; i++) kv.addAll(List.of("option_" + (i + 1), q.options[i], "answer_" + (i + 1), q.answers[i]));
        return obj(kv.toArray());
    }

    private static User user(String name) {
        for (User u : users) if (u.username.equals(name)) return u;
        return null;
    }

    /** Players of a category: who wrote a question in it or has a rate there. */
    private static boolean plays(int user, String cate) {
        for (Question q : questions) if (q.userId == user && q.cateId.equals(cate)) return true;
        return rates.containsKey(user + "/" + cate);
    }

    private static int rate(String user, String cate) { return rates.getOrDefault(user + "/" + cate, 0); }

    private static String val(Request r, String k) { return r.param(k) == null ? "" : r.param(k); }

    /** An integer from the query, tolerating the raw "+" (a space once decoded); 0 if none. */
    private static int num(String s) {
        try { return Integer.parseInt(String.valueOf(s).trim().replaceFirst("^\\+", "")); } catch (NumberFormatException e) { return 0; }
    }

    /** A JSON object from key, value pairs: an Integer value is written as a number, others as text. */
    private static String obj(Object... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) b.append(',');
            b.append(str(kv[i])).append(':').append(kv[i + 1] instanceof Integer ? kv[i + 1].toString() : str(kv[i + 1]));
        }
        return b.append('}').toString();
    }

    private static Response arr(List<String> items) { return json("[" + String.join(",", items) + "]"); }

    private static Response json(String body) { return Response.json(body).header("Cache-Control", "no-cache"); }

    private static String str(Object s) {
        StringBuilder b = new StringBuilder("\"");
        for (char ch : String.valueOf(s).toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.append('"').toString();
    }
}
