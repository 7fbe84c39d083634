// Part of the backend stand-in (tests and the start only); see BackendStub.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.BackendStub.Account;
import stubs.BackendStub.Req;

import static stubs.BackendStub.esc;
import static stubs.BackendStub.fail;
import static stubs.BackendStub.str;

/**
 * Part of the backend stand-in (see BackendStub): the home cards, analyses and reports (made from
 * the imported chat), wishes and the collection.
 */
final class BackendFeed {

    /** Running and finished analyses by id; each ends after its second poll. */
    static final Map<String, Analysis> analyses = new HashMap<>();
    private static final List<String> ANALYSED = List.of("EMOTION", "CHANGE", "STABILITY", "CONVERSATION_PROBLEM");

    static final class Analysis {
        String id, kind, target, userId, status = "RUN", error, reportId;
        int polls;
    }

    private BackendFeed() {
    }

    static Object route(Req r, Account a) {
        switch (r.seg(1)) {
            case "card": return card(r, a);
            case "report": return report(r, a);
            case "wish": return wish(r, a);
            case "collection": return collection(r, a);
            default: throw fail(404, "notfound");
        }
    }

    // ---------------------------------------------------------------- analyses

    static Analysis newAnalysis(Account a, String kind, String target) {
        Analysis x = new Analysis();
        x.id = BackendStub.nextId("a");
        x.kind = kind;
        x.target = target;
        x.userId = a.id();
        analyses.put(x.id, x);
        return x;
    }

    static JsonObject status(Analysis x) {
        JsonObject s = new JsonObject();
        s.addProperty("id", x.id);
        s.addProperty("status", x.status);
        s.addProperty("error", x.error);
        s.addProperty("reportId", x.reportId);
        s.add("delayMessage", JsonNull.INSTANCE);
        return s;
    }

    private static Object poll(Account a, String id) {
        Analysis x = analyses.get(id);
        if (x == null || !x.userId.equals(a.id())) throw fail(400, "analysisfalse");
        if (x.status.equals("RUN") && ++x.polls >= 2) finish(a, x);
        JsonObject res = new JsonObject();
        res.add("analysisStatus", status(x));
        return res;
    }

    private static void finish(Account a, Analysis x) {
        x.status = "END";
        if (x.kind.equals("KEYWORD_HISTORY")) {
            a.analyzedMonths.add(x.target);
            addCard(a, "KEYWORD_HISTORY", "KEYWORD_HISTORY", "The keywords of " + x.target + " are ready.", 0);
        } else if (ANALYSED.contains(x.kind)) {
            int price = price(a, x.kind);
            JsonObject same = null;
            for (JsonObject rep : a.reports) {
                if (str(rep, "type").equals(x.kind) && x.target != null && x.target.equals(str(rep.getAsJsonObject("extra"), "periods"))) same = rep;
            }
            if (a.messages.isEmpty() || a.energy() < price || same != null) {
                x.status = "FAIL";
                x.error = a.messages.isEmpty() ? "zeroconversationfalse" : same != null ? "alreadyanalyzedfalse" : "energyfalse";
                x.reportId = same == null ? null : str(same, "id");
                return;
            }
            a.energy(a.energy() - price);
            x.reportId = str(newReport(a, x.kind, x.target), "id");
        }
    }

    // ---------------------------------------------------------------- reports

    private static int price(String type) {
        JsonElement p = BackendStub.data("catalog.json").getAsJsonObject("prices").get(type);
        return p == null ? 0 : p.getAsInt();
    }

    /** The price the app shows: the offer's energy on the user's notification for the type (a part's: its package's), else the list price. */
    private static int price(Account a, String type) {
        JsonObject n = a.user.getAsJsonObject("notifications").getAsJsonObject(type.replaceAll("[0-9]+$", ""));
        return n != null && n.has("energy") && n.get("energy").getAsInt() >= 0 ? n.get("energy").getAsInt() : price(type);
    }

    private static JsonObject newReport(Account a, String type, String periods) {
        JsonObject rep = new JsonObject();
        rep.addProperty("id", BackendStub.nextId("r"));
        rep.addProperty("userId", a.id());
        rep.addProperty("createTimeMillis", BackendStub.now());
        rep.addProperty("type", type);
        JsonObject extra = new JsonObject();
        if (periods != null) extra.addProperty("periods", periods);
        extra.addProperty("messages", a.messages.size());
        rep.add("extra", extra);
        a.reports.add(rep);
        addCard(a, "REPORT_NOTIFICATION", "REPORT_NOTIFICATION", "Your " + name(type) + " report is ready.", 0)
                .getAsJsonObject("extra").addProperty("reportId", str(rep, "id"));
        BackendStub.notify(a, "REPORT_LIST", "");
        return rep;
    }

    private static String name(String type) {
        return type.toLowerCase(Locale.ROOT).replace('_', ' ');
    }

    /** A report's page: how much each of you wrote, and your most used words. */
    private static String reportPage(Account a, JsonObject rep) {
        Map<String, Integer> senders = new java.util.LinkedHashMap<>();
        for (JsonObject m : a.messages) senders.merge(str(m, "sender"), 1, Integer::sum);
        StringBuilder body = new StringBuilder("<p>" + a.messages.size() + " messages read.</p><ul>");
        for (Map.Entry<String, Integer> e : senders.entrySet()) body.append("<li>").append(esc(e.getKey())).append(": ").append(e.getValue()).append("</li>");
        body.append("</ul><p>Most used words:");
        for (Map.Entry<String, Integer> e : BackendChat.topWords(a, null, 5).entrySet()) body.append(' ').append(esc(e.getKey())).append(" (").append(e.getValue()).append(')');
        if (rep.getAsJsonObject("extra").has("periods")) body.append("</p><p>Periods: ").append(esc(str(rep.getAsJsonObject("extra"), "periods")));
        if (rep.getAsJsonObject("extra").has("userMessage")) body.append("</p><p>Your message: ").append(esc(str(rep.getAsJsonObject("extra"), "userMessage")));
        return BackendStub.page("The " + name(str(rep, "type")) + " report", body.append("</p>").toString(), "");
    }

    private static Object report(Req r, Account a) {
        String x = r.seg(2), type = x.toUpperCase(Locale.ROOT);
        if (x.equals("emotion") && r.seg(3).equals("poll")) return emotionPoll(r, a);
        if ("POST".equals(r.method)) {
            if ("delete".equals(r.seg(3))) {
                if (!a.reports.removeIf(rep -> str(rep, "id").equals(x))) throw fail(400, "reportfalse");
                return null;
            }
            if (ANALYSED.contains(type)) {
                if (a.energy() < price(a, type)) throw fail(400, "energyfalse");
                if (type.equals("EMOTION")) checkMoods(a);
                String periods = r.p("period1") == null ? null : r.p("period1") + "~" + r.p("period2");
                JsonObject res = new JsonObject();
                res.add("analysisStatus", status(newAnalysis(a, type, periods)));
                return res;
            }
            // buying a package report or one of its parts (type=YEAR_END2 ...)
            String item = r.p("type") != null ? r.p("type") : type;
            int cost = price(a, item);
            if (a.energy() < cost) throw fail(400, "energyfalse");
            a.energy(a.energy() - cost);
            // the notification tells what the rest of the package still costs; -1 once all is bought
            JsonObject n = a.user.getAsJsonObject("notifications").getAsJsonObject(type);
            int left = (n == null ? price(type) : Integer.parseInt(str(n, "description"))) - cost;
            // an offer keeps its sale period and anniversary; only what is left to pay changes
            if (n == null) {
                // no offer (energy -1): the app shows the rest at the list price, which is charged
                BackendStub.notify(a, type, item.equals(type) || left <= 0 ? "-1" : String.valueOf(left));
                a.user.getAsJsonObject("notifications").getAsJsonObject(type).addProperty("energy", -1);
            } else {
                n.addProperty("description", item.equals(type) || left <= 0 ? "-1" : String.valueOf(left));
            }
            JsonObject rep = newReport(a, item, r.p("period1") == null ? null : r.p("period1") + "~" + r.p("period2"));
            if (n != null && n.has("anniversary")) rep.getAsJsonObject("extra").add("anniversary", n.get("anniversary"));
            if (r.p("userMessage") != null) rep.getAsJsonObject("extra").addProperty("userMessage", r.p("userMessage"));
            JsonArray owned = a.user.getAsJsonArray("reports");
            if (!owned.contains(new com.google.gson.JsonPrimitive(type))) owned.add(type);
            return BackendStub.userAndYour(a, new JsonObject());
        }
        if (x.isEmpty()) {
            long cursor = r.p("cursor") == null ? Long.MAX_VALUE : Long.parseLong(r.p("cursor"));
            List<JsonObject> older = new ArrayList<>();
            for (JsonObject rep : a.reports) if (rep.get("createTimeMillis").getAsLong() < cursor) older.add(rep);
            older.sort(Comparator.comparingLong((JsonObject rep) -> rep.get("createTimeMillis").getAsLong()).reversed());
            JsonObject res = new JsonObject();
            res.add("cards", BackendStub.first(older, 10));
            return res;
        }
        if (x.equals("analysis_status")) return poll(a, r.seg(3));
        if (r.seg(3).equals("survey")) {
            return BackendStub.page("A few questions", "<p>Answer for the " + esc(name(type)) + " report.</p>"
                    + "<button onclick=\"BXT_BRIDGE.openReport('" + type + "','')\">Done</button>", "");
        }
        if (type.equals("ANNIVERSARY")) return anniversaryPage(a);
        // change and stability by type name always choose new periods; their reports open by id
        if (type.equals("CHANGE") || type.equals("STABILITY")) {
            String open = type.equals("CHANGE") ? "openChangeReport" : "openStabilityReport";
            return BackendStub.page("Choose two periods", "<input id='s' value='" + months(a, 0) + "'><input id='e' value='" + months(a, 1) + "'>"
                    + "<button onclick=\"BXT_BRIDGE." + open + "(document.getElementById('s').value,document.getElementById('e').value)\">Compare</button>", "");
        }
        JsonObject latest = null;
        for (JsonObject rep : a.reports) if (str(rep, "id").equals(x) || str(rep, "type").equals(type)) latest = rep;
        if (latest != null) return reportPage(a, latest);
        if (ANALYSED.contains(type)) {
            return BackendStub.page("No " + name(type) + " report yet", "<button onclick=\"BXT_BRIDGE.openReport('" + type + "','')\">Analyse</button>", "");
        }
        if (!BackendStub.data("catalog.json").getAsJsonObject("prices").has(type)) throw fail(400, "reportfalse");
        int cost = price(a, type);
        if (a.energy() < cost) throw fail(400, "energyfalse");
        a.energy(a.energy() - cost);
        return reportPage(a, newReport(a, type, null));
    }

    /** The mood poll (GET) and its answer (POST mood=...), which the next emotion report reads. */
    private static Object emotionPoll(Req r, Account a) {
        if ("POST".equals(r.method)) {
            JsonObject mood = new JsonObject();
            mood.addProperty("mood", r.p("mood"));
            mood.addProperty("createTimeMillis", BackendStub.now());
            a.moods.add(mood);
            return null;
        }
        StringBuilder body = new StringBuilder();
        for (String mood : new String[]{"good", "so-so", "bad"}) {
            body.append("<button onclick=\"answer('").append(mood).append("')\">").append(mood).append("</button>");
        }
        String post = "function answer(m){var x=new XMLHttpRequest();x.open('POST','/api/" + a.id() + "/report/emotion/poll');"
                + "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
                + "x.onload=function(){BXT_BRIDGE.openReport('EMOTION','')};x.send('mood='+m);}";
        return BackendStub.page("How do you feel?", body.toString(), post);
    }

    /** An emotion report after the first needs the mood poll answered since the last one. */
    private static void checkMoods(Account a) {
        long last = -1, mood = -1;
        for (JsonObject rep : a.reports) if (str(rep, "type").equals("EMOTION")) last = rep.get("createTimeMillis").getAsLong();
        for (JsonObject m : a.moods) mood = m.get("createTimeMillis").getAsLong();
        if (last >= 0 && mood < last) throw fail(400, "emotionhistoryfalse");
    }

    /** The anniversary page: pick two months of the chat and a message; once per anniversary. */
    private static String anniversaryPage(Account a) {
        JsonObject n = a.user.getAsJsonObject("notifications").getAsJsonObject("ANNIVERSARY");
        String number = n == null ? "" : str(n, "anniversary");
        for (JsonObject rep : a.reports) {
            if (str(rep, "type").equals("ANNIVERSARY") && number.equals(str(rep.getAsJsonObject("extra"), "anniversary"))) throw fail(400, "alreadyanalyzedfalse");
        }
        if (a.messages.isEmpty()) throw fail(400, "availabledatesfalse");
        return BackendStub.page("Day " + number + " together", "<input id='s' value='" + months(a, 0) + "'><input id='e' value='" + months(a, 1) + "'>"
                + "<textarea id='m'></textarea><button onclick=\"BXT_BRIDGE.openAnniversaryReport(document.getElementById('s').value,"
                + "document.getElementById('e').value,document.getElementById('m').value)\">Make it</button>"
                + "<button onclick=\"BXT_BRIDGE.openSideMenu('store')\">Get energy</button>", "");
    }

    private static String months(Account a, int which) {
        List<String> months = BackendChat.months(a);
        return months.isEmpty() ? "" : which == 0 ? months.get(0) : months.get(months.size() - 1);
    }

    // ---------------------------------------------------------------- cards

    static JsonObject addCard(Account a, String type, String category, String subject, int price) {
        JsonObject card = new JsonObject();
        card.addProperty("id", BackendStub.nextId("k"));
        card.addProperty("userId", a.id());
        card.addProperty("createTimeMillis", BackendStub.now());
        card.addProperty("type", type);
        card.addProperty("category", category);
        card.addProperty("subject", subject);
        card.addProperty("imageUrl", BackendStub.base() + "/images/card/" + type.toLowerCase(Locale.ROOT) + ".png");
        card.addProperty("price", price);
        card.addProperty("exp", 10);
        card.addProperty("reward", 0);
        card.addProperty("categoryName", name(category));
        card.add("extra", new JsonObject());
        a.cards.add(card);
        return card;
    }

    /** The day's first load brings a talk card; with a chat, its graph of messages per month. */
    private static void greet(Account a) {
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        if (today.equals(a.greetedDay)) return;
        a.greetedDay = today;
        JsonObject talk = BackendStub.data("catalog.json").getAsJsonObject("talk");
        JsonObject card = addCard(a, "TALK", "GINGER", str(talk, "subject").replace("{name}", str(a.user, "nickname")), 0);
        card.add("talks", talk.get("talks"));
        card.addProperty("contentType", a.messages.isEmpty() ? "BASE" : "GRAPH");
        JsonArray stats = new JsonArray();
        for (String month : BackendChat.months(a)) {
            int n = 0;
            for (JsonObject m : a.messages) if (str(m, "messageTime").startsWith(month)) n++;
            JsonObject stat = new JsonObject();
            stat.addProperty("label", month.substring(4));
            stat.addProperty("score", n);
            stats.add(stat);
        }
        card.getAsJsonObject("extra").addProperty("stat", "Messages per month");
        card.getAsJsonObject("extra").add("stats", stats);
    }

    private static Object card(Req r, Account a) {
        String id = r.seg(2);
        JsonObject res = new JsonObject();
        if (id.isEmpty()) {
            if ("true".equals(r.p("first"))) greet(a);
            long cursor = r.p("cursor") == null ? Long.MAX_VALUE : Long.parseLong(r.p("cursor"));
            List<JsonObject> older = new ArrayList<>();
            for (JsonObject c : a.cards) if (c.get("createTimeMillis").getAsLong() < cursor && !c.has("tutorial")) older.add(c);
            older.sort(Comparator.comparingLong((JsonObject c) -> c.get("createTimeMillis").getAsLong()).reversed());
            res.add("cards", BackendStub.first(older, 10));
            return res;
        }
        if (id.equals("init")) {
            boolean onboarded = false;
            for (Analysis x : analyses.values()) onboarded |= x.userId.equals(a.id()) && x.kind.equals("GINGER") && x.status.equals("END");
            if (!onboarded) throw fail(400, "recentanalysisfalse");
            JsonArray cards = new JsonArray();
            for (JsonElement e : BackendStub.data("catalog.json").getAsJsonArray("tutorialCards")) {
                JsonObject t = e.getAsJsonObject();
                JsonObject card = addCard(a, str(t, "type"), str(t, "category"), str(t, "subject"), 0);
                // the tutorial hands its cards out one by one; they open like others but stay out of the feed
                card.addProperty("tutorial", true);
                cards.add(card);
            }
            res.add("cards", cards);
            return res;
        }
        if (id.equals("userguide")) {
            return BackendStub.page("User guide", "<p>Cards arrive on the home screen; open them, reply to the talks, and see your reports.</p>", "");
        }
        JsonObject card = null;
        for (JsonObject c : a.cards) if (str(c, "id").equals(id)) card = c;
        if (card == null) throw fail(400, "reportfalse");
        if (r.seg(3).equals("logging")) {
            card.addProperty("views", card.has("views") ? card.get("views").getAsInt() + 1 : 1);
            return null;
        }
        if ("POST".equals(r.method)) {
            card.addProperty("select", Integer.parseInt(r.p("select")));
            int exp = a.user.get("exp").getAsInt() + card.get("exp").getAsInt();
            a.user.addProperty("exp", exp);
            a.user.addProperty("level", 1 + exp / 100);
            a.user.addProperty("baseExp", exp / 100 * 100);
            a.user.addProperty("nextBaseExp", (exp / 100 + 1) * 100);
            return null;
        }
        int price = card.get("price").getAsInt();
        if (price > 0) {
            if (a.energy() < price) throw fail(400, "energyfalse");
            a.energy(a.energy() - price);
            card.addProperty("price", -1);
        }
        String after = str(card, "afterSubject");
        return BackendStub.page(str(card, "subject"), after.isEmpty() ? "" : "<p>" + esc(after) + "</p>", "");
    }

    // ---------------------------------------------------------------- wishes

    private static Object wish(Req r, Account a) {
        String id = r.seg(2);
        JsonObject res = new JsonObject();
        if (!"POST".equals(r.method)) {
            boolean done = id.equals("done");
            long cursor = r.p("cursor") == null ? Long.MAX_VALUE : Long.parseLong(r.p("cursor"));
            List<JsonObject> list = new ArrayList<>();
            int doneCount = 0;
            for (JsonObject w : a.wishes) {
                boolean isDone = str(w, "layoutType").equals("DONE");
                if (isDone) doneCount++;
                if (isDone == done && (!done || w.get("doneTimeMillis").getAsLong() < cursor)) list.add(w);
            }
            String order = done ? "doneTimeMillis" : "createTimeMillis";
            list.sort(Comparator.comparingLong((JsonObject w) -> w.get(order).getAsLong()).reversed());
            res.add("wishes", done ? BackendStub.first(list, 20) : BackendStub.first(list, list.size()));
            if (!done) res.addProperty("doneWishCount", doneCount);
            return res;
        }
        if (id.isEmpty()) {
            String text = r.p("wish");
            if (text == null || text.trim().isEmpty()) throw fail(400, "wishfalse");
            JsonObject w = new JsonObject();
            w.addProperty("id", BackendStub.nextId("w"));
            w.addProperty("userId", a.id());
            w.addProperty("createTimeMillis", BackendStub.now());
            w.addProperty("doneTimeMillis", 0);
            w.addProperty("layoutType", "UNDONE");
            String share = r.p("share");
            w.addProperty("shareId", share == null || share.isEmpty() || share.equals("false") ? "" : BackendStub.nextId("share"));
            w.addProperty("registered", true);
            edit(a, w, text.trim());
            a.wishes.add(w);
            addCard(a, "WISHLIST", "WISHLIST", "A new wish: " + text.trim(), 0);
            res.add("wish", w);
            return res;
        }
        JsonObject w = null;
        for (JsonObject each : a.wishes) if (str(each, "id").equals(id)) w = each;
        if (w == null) throw fail(400, "wishfalse");
        switch (r.seg(3)) {
            case "done":
                w.addProperty("layoutType", "DONE");
                w.addProperty("doneTimeMillis", BackendStub.now());
                break;
            case "undone":
                w.addProperty("layoutType", "UNDONE");
                w.addProperty("doneTimeMillis", 0);
                break;
            case "delete":
                a.wishes.remove(w);
                return null;
            default:
                if (r.p("wish") == null || r.p("wish").trim().isEmpty()) throw fail(400, "wishfalse");
                edit(a, w, r.p("wish").trim());
        }
        res.add("wish", w);
        return res;
    }

    /** Sets the text, the type by the words of wishTypes, and the chat messages that mention it. */
    private static void edit(Account a, JsonObject w, String text) {
        w.addProperty("wish", text);
        String type = "CUSTOM";
        for (Map.Entry<String, JsonElement> e : BackendStub.data("catalog.json").getAsJsonObject("wishTypes").entrySet()) {
            for (JsonElement word : e.getValue().getAsJsonArray()) if (text.toLowerCase(Locale.ROOT).contains(word.getAsString())) type = e.getKey();
        }
        w.addProperty("type", type);
        JsonArray said = new JsonArray();
        for (JsonObject m : a.messages) if (said.size() < 3 && str(m, "text").toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) said.add(m);
        w.add("messages", said);
    }

    // ---------------------------------------------------------------- collection

    private static int metric(Account a, String name) {
        switch (name) {
            case "wishes": return a.wishes.size();
            case "doneWishes": return (int) a.wishes.stream().filter(w -> str(w, "layoutType").equals("DONE")).count();
            case "undoneWishes": return (int) a.wishes.stream().filter(w -> str(w, "layoutType").equals("UNDONE")).count();
            case "cherished": return a.cherished.size();
            case "dates": return a.dates.size();
            case "reports": return a.reports.size();
            default: return a.messages.size();
        }
    }

    private static Object collection(Req r, Account a) {
        JsonObject catalog = BackendStub.data("catalog.json").getAsJsonObject("collection");
        int level = a.user.get("level").getAsInt();
        JsonArray achievements = new JsonArray(), signals = new JsonArray(), active = new JsonArray(), ended = new JsonArray();
        for (JsonElement e : catalog.getAsJsonArray("achievements")) {
            JsonObject d = e.getAsJsonObject(), o = entry(d, level);
            int v = metric(a, str(d, "metric")), earned = 0;
            JsonElement next = JsonNull.INSTANCE;
            for (JsonElement step : d.getAsJsonArray("steps")) {
                if (v >= step.getAsInt()) earned++;
                else if (next.isJsonNull()) next = step;
            }
            o.addProperty("description", str(d, "description"));
            o.addProperty("level", earned);
            o.addProperty("current", v);
            o.add("next", next);
            achievements.add(o);
        }
        for (JsonElement e : catalog.getAsJsonArray("loveSignals")) {
            JsonObject d = e.getAsJsonObject(), o = entry(d, level);
            int count = 0;
            for (JsonObject m : a.messages) {
                for (JsonElement word : d.getAsJsonArray("words")) {
                    if (str(m, "text").toLowerCase(Locale.ROOT).contains(word.getAsString())) {
                        count++;
                        break;
                    }
                }
            }
            o.addProperty("count", count);
            o.addProperty("category", str(d, "category"));
            signals.add(o);
        }
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        for (JsonElement e : catalog.getAsJsonArray("symbols")) {
            JsonObject d = e.getAsJsonObject();
            JsonArray t = d.getAsJsonArray("thresholds");
            int v = metric(a, str(d, "metric"));
            String index = str(d, "index"), state = a.symbolStarts.get(index);
            if (v >= t.get(0).getAsInt()) {
                if (state == null || state.contains("-")) a.symbolStarts.put(index, state = today);
            } else if (state != null && !state.contains("-")) {
                a.symbolStarts.put(index, state = state + "-" + today);
            }
            if (state == null) continue;
            JsonObject o = entry(d, level);
            boolean on = !state.contains("-");
            o.addProperty("lock", on ? -1 : 0);
            o.addProperty("color", str(d, "color"));
            o.addProperty("category", str(d, "category"));
            o.addProperty("level", v >= t.get(2).getAsInt() ? 1 : v >= t.get(1).getAsInt() ? 2 : 3);
            o.addProperty("startDate", state.substring(0, 8));
            o.addProperty("endDate", on ? null : state.substring(9));
            (on ? active : ended).add(o);
        }
        if (!r.seg(2).isEmpty()) {
            JsonArray list = r.seg(2).equals("achievement") ? achievements : r.seg(2).equals("lovesignal") ? signals : active;
            if (r.seg(2).equals("symbol")) list.addAll(ended);
            for (JsonElement e : list) {
                JsonObject o = e.getAsJsonObject();
                if (!str(o, "index").equals(r.seg(3))) continue;
                String link = a.reports.isEmpty() ? "" : "<button onclick=\"BXT_BRIDGE.openReportById('" + str(a.reports.get(a.reports.size() - 1), "type")
                        + "','" + str(a.reports.get(a.reports.size() - 1), "id") + "')\">Latest report</button>";
                return BackendStub.page(str(o, "subject"), "<p>" + esc(str(o, "description")) + "</p><p>"
                        + (o.has("count") ? o.get("count") + " times" : o.has("current") ? "Now " + o.get("current") : "Since " + str(o, "startDate")) + "</p>" + link, "");
            }
            throw fail(400, "collectionfalse");
        }
        active.addAll(ended);
        JsonObject res = new JsonObject();
        res.add("achievements", achievements);
        res.add("loveSignals", signals);
        res.add("symbols", active);
        return res;
    }

    /** The fields every collection entry has; locked (the level it needs) until the user has that level. */
    private static JsonObject entry(JsonObject d, int level) {
        JsonObject o = new JsonObject();
        o.add("index", d.get("index"));
        o.add("subject", d.get("subject"));
        int need = d.has("needLevel") ? d.get("needLevel").getAsInt() : 0;
        o.addProperty("lock", level >= need ? -1 : need);
        return o;
    }
}
