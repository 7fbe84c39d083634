// Part of the backend stand-in (tests and the start only); see BackendStub.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.BackendStub.Account;
import stubs.BackendStub.Req;

import static stubs.BackendStub.esc;
import static stubs.BackendStub.fail;
import static stubs.BackendStub.str;

/**
 * Part of the backend stand-in (see BackendStub): the chat imported from an export file and what is
 * made of it (the message pages, the keyword history), cherished messages and the calendar.
 *
 * The export text it reads: an optional header line naming the partner ("Chat with NAME"), then
 * one line per message, "yyyy-MM-dd HH:mm, SENDER : TEXT" (dots or slashes also separate the
 * date; seconds optional); a line with only a date separates days, any other line continues the
 * message above it. Messages of the partner are RECV, the others SEND.
 */
final class BackendChat {

    private static final Pattern LINE = Pattern.compile(
            "^(\\d{4})[-./]\\s*(\\d{1,2})[-./]\\s*(\\d{1,2})\\.?\\s+(\\d{1,2}):(\\d{2})(?::(\\d{2}))?\\s*,\\s*(.+?)\\s+:\\s(.*)$");
    private static final Pattern DAY = Pattern.compile("^\\d{4}[-./]\\s*\\d{1,2}[-./]\\s*\\d{1,2}\\.?$");
    private static final Pattern WITH = Pattern.compile("(?i)\\bwith\\s+(.+?)\\s*$");
    private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}']+");
    private static final Set<String> STOP = new HashSet<>(Arrays.asList(("the a an and or but to of in on at for with is are was "
            + "be it its i you me my we our us he she they them this that so too do did not no yes ok oh im i'm it's you're").split(" ")));

    private BackendChat() {
    }

    static Object route(Req r, Account a) {
        switch (r.seg(1)) {
            case "message": return "kakaotalkfile".equals(r.seg(2)) ? upload(r, a) : messages(r, a);
            case "keyword_history": return keywordHistory(r, a);
            case "cherished_message": return cherished(r, a);
            default: return calendar(r, a);
        }
    }

    // ---------------------------------------------------------------- chat import

    /** Adds the export's messages that are new; returns how many, or -1 when no line was a message. */
    static int importChat(Account a, String text) {
        String partner = null;
        List<String[]> parsed = new ArrayList<>();
        for (String raw : text.replace("\uFEFF", "").split("\r?\n")) {
            String line = raw.trim();
            Matcher m = LINE.matcher(line);
            if (m.matches()) {
                String time = String.format("%s%02d%02d%02d%s%s", m.group(1), Integer.parseInt(m.group(2)),
                        Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)), m.group(5), m.group(6) == null ? "00" : m.group(6));
                parsed.add(new String[]{time, m.group(7), m.group(8)});
            } else if (line.isEmpty() || DAY.matcher(line).matches()) {
                continue;
            } else if (parsed.isEmpty()) {
                Matcher with = WITH.matcher(line);
                if (partner == null && with.find()) partner = with.group(1);
            } else {
                String[] last = parsed.get(parsed.size() - 1);
                last[2] = last[2] + "\n" + line;
            }
        }
        if (parsed.isEmpty()) return -1;
        if (partner == null) partner = parsed.get(0)[1];
        Set<String> known = new HashSet<>();
        for (JsonObject m : a.messages) known.add(key(m));
        int added = 0;
        for (String[] p : parsed) {
            JsonObject m = new JsonObject();
            m.addProperty("type", p[1].equals(partner) ? "RECV" : "SEND");
            m.addProperty("text", p[2]);
            m.add("subText", JsonNull.INSTANCE);
            m.addProperty("messageTime", p[0]);
            m.addProperty("sender", p[1]);
            if (known.add(key(m))) {
                a.messages.add(m);
                added++;
            }
        }
        a.messages.sort(Comparator.comparing(m -> str(m, "messageTime")));
        if (added == 0) return 0;
        List<String> months = months(a);
        BackendFeed.addCard(a, "KEYWORD_HISTORY", "KEYWORD_HISTORY", added + " messages imported, "
                + months.get(0) + " to " + months.get(months.size() - 1) + ".", 0);
        Map<String, Integer> top = topWords(a, null, 1);
        for (Map.Entry<String, Integer> e : top.entrySet()) {
            BackendFeed.addCard(a, "KEYWORD", "KEYWORD", "Guess the word you two use most.", 2)
                    .addProperty("afterSubject", "It is \"" + e.getKey() + "\" (" + e.getValue() + " times).");
        }
        BackendStub.notify(a, "KEYWORD_HISTORY", "");
        return added;
    }

    /** The chat-export upload: the raw export as the body (or the first part of a multipart body); then an analysis. */
    private static Object upload(Req r, Account a) {
        String text = new String(r.body, StandardCharsets.UTF_8);
        String type = r.header("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
            String part = text.split(Pattern.quote(boundary))[1];
            text = part.substring(part.indexOf("\r\n\r\n") + 4, part.length() - 2);
        }
        int added = importChat(a, text);
        if (added < 0) throw fail(400, "zeroconversationfalse");
        if (added == 0) throw fail(400, "alreadyanalyzedfalse");
        JsonObject res = new JsonObject();
        res.add("analysisStatus", BackendFeed.status(BackendFeed.newAnalysis(a, "MIGRATION", null)));
        return res;
    }

    /** A page of the chat, newest first by page, each page in time order; nextCursor pages back. */
    private static Object messages(Req r, Account a) {
        int end = r.p("cursor") == null ? a.messages.size() : Integer.parseInt(r.p("cursor"));
        int start = Math.max(0, end - 50);
        JsonArray list = new JsonArray();
        for (JsonObject m : a.messages.subList(start, end)) list.add(m);
        JsonObject res = new JsonObject();
        res.add("messages", list);
        res.addProperty("nextCursor", start > 0 ? String.valueOf(start) : null);
        return res;
    }

    static List<String> months(Account a) {
        TreeSet<String> months = new TreeSet<>();
        for (JsonObject m : a.messages) months.add(str(m, "messageTime").substring(0, 6));
        return new ArrayList<>(months);
    }

    /** Word counts of the messages whose time starts with prefix (all when null), largest first. */
    static Map<String, Integer> topWords(Account a, String prefix, int limit) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject m : a.messages) {
            if (prefix != null && !str(m, "messageTime").startsWith(prefix)) continue;
            Matcher w = WORD.matcher(str(m, "text").toLowerCase());
            while (w.find()) {
                if (w.group().length() > 1 && !STOP.contains(w.group())) counts.merge(w.group(), 1, Integer::sum);
            }
        }
        List<Map.Entry<String, Integer>> sorted = new ArrayList<>(counts.entrySet());
        sorted.sort(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()));
        Map<String, Integer> top = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> e : sorted.subList(0, Math.min(limit, sorted.size()))) top.put(e.getKey(), e.getValue());
        return top;
    }

    // ---------------------------------------------------------------- keyword history

    private static Object keywordHistory(Req r, Account a) {
        int price = BackendStub.data("catalog.json").get("keywordPrice").getAsInt();
        List<String> months = months(a);
        String month = r.p("month");
        if ("POST".equals(r.method)) {
            if (a.analyzedMonths.contains(month)) throw fail(400, "alreadyanalyzedfalse");
            if (!months.contains(month)) throw fail(400, "zeroconversationfalse");
            if (a.energy() < price) throw fail(400, "energyfalse");
            a.energy(a.energy() - price);
            JsonObject res = new JsonObject();
            res.add("analysisStatus", BackendFeed.status(BackendFeed.newAnalysis(a, "KEYWORD_HISTORY", month)));
            return res;
        }
        if (months.isEmpty()) months.add(new SimpleDateFormat("yyyyMM").format(new Date()));
        if (month == null) month = months.get(months.size() - 1);
        JsonArray span = new JsonArray();
        span.add(months.get(0));
        if (months.size() > 1) span.add(months.get(months.size() - 1));
        JsonObject history = new JsonObject();
        history.addProperty("month", month);
        history.add("keywords", a.analyzedMonths.contains(month) ? keywords(a, month) : JsonNull.INSTANCE);
        JsonObject res = new JsonObject();
        res.add("months", span);
        res.add("keywordHistory", history);
        res.addProperty("price", price);
        return res;
    }

    /** The month's ten most used words, each with up to five messages that use it. */
    private static JsonArray keywords(Account a, String month) {
        JsonArray keywords = new JsonArray();
        int i = 0;
        for (String word : topWords(a, month, 10).keySet()) {
            JsonObject k = new JsonObject();
            k.addProperty("id", month + "-" + i);
            k.addProperty("keyword", word);
            k.addProperty("background", i % 5);
            k.addProperty("important", i < 3 ? 1 : 0);
            JsonArray uses = new JsonArray();
            for (JsonObject m : a.messages) {
                if (uses.size() < 5 && str(m, "messageTime").startsWith(month) && str(m, "text").toLowerCase().contains(word)) uses.add(m);
            }
            k.add("messages", uses);
            keywords.add(k);
            i++;
        }
        return keywords;
    }

    // ---------------------------------------------------------------- cherished messages

    private static Object cherished(Req r, Account a) {
        String id = r.seg(2);
        if (!"POST".equals(r.method)) {
            long cursor = r.p("cursor") == null ? Long.MAX_VALUE : Long.parseLong(r.p("cursor"));
            List<JsonObject> older = new ArrayList<>();
            for (JsonObject c : a.cherished) if (c.get("createTimeMillis").getAsLong() < cursor) older.add(c);
            older.sort(Comparator.comparingLong((JsonObject c) -> c.get("createTimeMillis").getAsLong()).reversed());
            JsonObject res = new JsonObject();
            res.add("cherishedMessages", BackendStub.first(older, 20));
            return res;
        }
        if (id.isEmpty()) {
            JsonArray messages;
            try {
                messages = JsonParser.parseString(r.p("messages")).getAsJsonArray();
            } catch (RuntimeException e) {
                throw fail(400, "cherishedmessagefalse");
            }
            if (messages.size() == 0) throw fail(400, "cherishedmessagefalse");
            JsonObject c = new JsonObject();
            c.addProperty("id", BackendStub.nextId("c"));
            c.addProperty("userId", a.id());
            c.addProperty("createTimeMillis", BackendStub.now());
            c.add("messages", messages);
            // the shown message is the run's first of the partner (the app shows only a RECV one)
            int first = 0;
            for (int i = messages.size() - 1; i >= 0; i--) if (str(messages.get(i).getAsJsonObject(), "type").equals("RECV")) first = i;
            c.addProperty("index", first);
            c.addProperty("shareId", "true".equals(r.p("share")) ? BackendStub.nextId("share") : "");
            a.cherished.add(c);
            JsonObject res = new JsonObject();
            res.add("cherishedMessage", c);
            return res;
        }
        JsonObject c = null;
        for (JsonObject each : a.cherished) if (str(each, "id").equals(id)) c = each;
        if (c == null) throw fail(400, "cherishedmessagefalse");
        if ("delete".equals(r.seg(3))) {
            a.cherished.remove(c);
        } else {
            int index = Integer.parseInt(r.p("index"));
            if (index < 0 || index >= c.getAsJsonArray("messages").size()) throw fail(400, "cherishedmessagefalse");
            c.addProperty("index", index);
        }
        JsonObject res = new JsonObject();
        res.add("cherishedMessage", c);
        return res;
    }

    // ---------------------------------------------------------------- calendar

    private static Object calendar(Req r, Account a) {
        boolean post = "POST".equals(r.method);
        String date = r.seg(2);
        switch (date) {
            case "": return post ? addDate(a, r.p("analysisDate")) : month(a, r.p("month"), true);
            case "dates": return month(a, r.p("month"), false);
            case "search": return search(a, r.p("tag"));
            case "tutorial": return post ? setTutorial(a) : tutorial(a);
            default:
        }
        JsonObject d = a.dates.get(date);
        // a suggested day is not on the calendar: "No" declines it for good, its messages come from the chat
        if (d == null && date.matches("\\d{8}")) {
            if ("delete".equals(r.seg(3))) {
                a.declinedDays.add(date);
                return null;
            }
            if ("message".equals(r.seg(3)) && !post) return dayMessages(a, date, null);
        }
        if (d == null) throw fail(400, "datefalse");
        JsonObject res = new JsonObject();
        switch (r.seg(3)) {
            case "delete":
                a.dates.remove(date);
                return null;
            case "tag":
                JsonArray tags = d.getAsJsonArray("tags");
                String tag = r.p("tag") == null ? "" : r.p("tag").trim();
                if ("delete".equals(r.seg(4))) {
                    int index = Integer.parseInt(r.p("index"));
                    if (index < tags.size() && str(tags.get(index).getAsJsonObject(), "tag").equals(tag)) {
                        tags.remove(index);
                    } else {
                        tags.asList().removeIf(t -> str(t.getAsJsonObject(), "tag").equals(tag));
                    }
                    subject(a, d);
                    return null;
                }
                for (JsonElement t : tags) if (str(t.getAsJsonObject(), "tag").equalsIgnoreCase(tag)) throw fail(400, "tagfalse");
                if (tag.isEmpty() || tags.size() >= 20) throw fail(400, "tagfalse");
                JsonObject t = new JsonObject();
                t.addProperty("imageUrl", "/images/tag/tag_" + Math.abs(tag.toLowerCase().hashCode() % 8) + ".png");
                t.addProperty("tag", tag);
                tags.add(t);
                subject(a, d);
                res.add("dailyDate", out(d));
                res.add("dailyDateTag", t);
                return res;
            case "message":
                return post ? link(r, d) : dayMessages(a, date, d);
            default:
                if (post) return moveDate(a, d, r.p("analysisDate"));
                return detailPage(a, d);
        }
    }

    private static JsonObject newDate(Account a, String date) {
        JsonObject d = new JsonObject();
        d.addProperty("analysisDate", date);
        d.addProperty("color", "#ff46b35f");
        d.add("tags", new JsonArray());
        d.addProperty("commentCount", 0);
        d.addProperty("photoCount", 0);
        d.addProperty("buttonColor", "#315683");
        d.add("linked", new JsonArray());
        subject(a, d);
        a.dates.put(date, d);
        return d;
    }

    /** The subject is the date's tags, or else how many messages that day has, or the date. */
    private static void subject(Account a, JsonObject d) {
        List<String> tags = new ArrayList<>();
        for (JsonElement t : d.getAsJsonArray("tags")) tags.add(str(t.getAsJsonObject(), "tag"));
        String date = str(d, "analysisDate");
        int count = dayCount(a, date.substring(0, 8));
        d.addProperty("subject", !tags.isEmpty() ? String.join(", ", tags)
                : count > 0 ? count + " messages that day" : date.substring(0, 4) + "." + date.substring(4, 6) + "." + date.substring(6, 8));
    }

    private static int dayCount(Account a, String day) {
        int n = 0;
        for (JsonObject m : a.messages) if (str(m, "messageTime").startsWith(day)) n++;
        return n;
    }

    private static JsonObject out(JsonObject d) {
        JsonObject copy = d.deepCopy();
        copy.remove("linked");
        return copy;
    }

    private static Object addDate(Account a, String date) {
        if (date == null || !date.matches("\\d{8}")) throw fail(400, "datefalse");
        if (a.dates.containsKey(date)) throw fail(400, "alreadyfalse");
        JsonObject res = new JsonObject();
        res.add("dailyDate", out(newDate(a, date)));
        return res;
    }

    private static Object moveDate(Account a, JsonObject d, String date) {
        if (date == null || !date.matches("\\d{8}")) throw fail(400, "datefalse");
        if (a.dates.containsKey(date)) throw fail(400, "alreadyfalse");
        a.dates.remove(str(d, "analysisDate"));
        d.addProperty("analysisDate", date);
        d.add("linked", new JsonArray());
        d.addProperty("commentCount", 0);
        subject(a, d);
        a.dates.put(date, d);
        return null;
    }

    /** The month's dates; with suggest, also the busiest chat day not yet added nor declined, as a question card. */
    private static Object month(Account a, String month, boolean suggest) {
        if (month == null) month = new SimpleDateFormat("yyyyMM").format(new Date());
        List<JsonObject> dates = new ArrayList<>();
        for (JsonObject d : a.dates.values()) if (str(d, "analysisDate").startsWith(month)) dates.add(out(d));
        if (suggest) {
            Map<String, Integer> perDay = new LinkedHashMap<>();
            for (JsonObject m : a.messages) {
                String day = str(m, "messageTime").substring(0, 8);
                if (day.startsWith(month) && !a.dates.containsKey(day) && !a.declinedDays.contains(day)) perDay.merge(day, 1, Integer::sum);
            }
            perDay.entrySet().stream().max(Map.Entry.comparingByValue()).ifPresent(e -> {
                JsonObject q = new JsonObject();
                q.addProperty("analysisDate", e.getKey());
                q.addProperty("subject", "You talked a lot (" + e.getValue() + " messages) that day. Add it?");
                q.addProperty("color", "#ff5c6bc0");
                q.add("tags", JsonNull.INSTANCE);
                q.addProperty("imageUrl", "/images/calendar/question.png");
                q.addProperty("buttonColor", "#5c6bc0");
                dates.add(q);
            });
        }
        dates.sort(Comparator.comparing(d -> str(d, "analysisDate")));
        String from = month;
        for (String key : a.dates.keySet()) if (key.substring(0, 6).compareTo(from) < 0) from = key.substring(0, 6);
        List<String> months = months(a);
        if (!months.isEmpty() && months.get(0).compareTo(from) < 0) from = months.get(0);
        JsonObject res = new JsonObject();
        res.addProperty("imageUrl", "/images/calendar/month_" + month.substring(4) + ".png");
        res.addProperty("from", Integer.parseInt(from));
        JsonArray list = new JsonArray();
        for (JsonObject d : dates) list.add(d);
        res.add("dailyDates", list);
        return res;
    }

    private static Object search(Account a, String tag) {
        JsonArray found = new JsonArray();
        List<JsonObject> dates = new ArrayList<>(a.dates.values());
        dates.sort(Comparator.comparing(d -> str(d, "analysisDate")));
        for (JsonObject d : dates) {
            for (JsonElement t : d.getAsJsonArray("tags")) {
                if (tag != null && str(t.getAsJsonObject(), "tag").equalsIgnoreCase(tag.trim())) {
                    found.add(out(d));
                    break;
                }
            }
        }
        JsonObject res = new JsonObject();
        res.addProperty("imageUrl", "/images/calendar/search.png");
        res.addProperty("from", 0);
        res.add("dailyDates", found);
        return res;
    }

    /** The day's chat lines, each checked if linked to the date d (null for a day not on the calendar). */
    private static Object dayMessages(Account a, String date, JsonObject d) {
        Set<String> linked = new HashSet<>();
        if (d != null) for (JsonElement k : d.getAsJsonArray("linked")) linked.add(k.getAsString());
        JsonArray list = new JsonArray();
        for (JsonObject m : a.messages) {
            if (!str(m, "messageTime").startsWith(date.substring(0, 8))) continue;
            JsonObject cm = new JsonObject();
            cm.add("message", m);
            cm.addProperty("check", linked.contains(key(m)));
            list.add(cm);
        }
        JsonObject res = new JsonObject();
        res.add("messages", list);
        return res;
    }

    /** Links the checked messages (runs of them, [[Message, ...], ...]) to the date. */
    private static Object link(Req r, JsonObject d) {
        JsonArray linked = new JsonArray();
        for (JsonElement run : JsonParser.parseString(r.p("messages")).getAsJsonArray()) {
            for (JsonElement m : run.getAsJsonArray()) linked.add(key(m.getAsJsonObject()));
        }
        d.add("linked", linked);
        d.addProperty("commentCount", linked.size());
        return null;
    }

    private static Object detailPage(Account a, JsonObject d) {
        StringBuilder body = new StringBuilder("<ul id='messages'>");
        Set<String> linked = new HashSet<>();
        for (JsonElement k : d.getAsJsonArray("linked")) linked.add(k.getAsString());
        for (JsonObject m : a.messages) {
            if (linked.contains(key(m))) body.append("<li>").append(esc(str(m, "sender") + ": " + str(m, "text"))).append("</li>");
        }
        body.append("</ul><button onclick=\"BXT_BRIDGE.openMessageDialog('").append(str(d, "analysisDate")).append("')\">Add messages</button>");
        return BackendStub.page(str(d, "subject"), body.toString(),
                "function changeTitle(s){document.getElementById('title').textContent=s;}");
    }

    private static Object tutorial(Account a) {
        if (a.calendarTutorialDone) throw fail(400, "alreadyfalse");
        JsonObject sample = new JsonObject();
        sample.addProperty("analysisDate", new SimpleDateFormat("yyyyMMdd").format(new Date()) + "_tutorial");
        sample.addProperty("subject", "Our first date");
        sample.addProperty("color", "#ff46b35f");
        // no "tags": the sample is a question card, answered yes or no in the tour
        JsonObject res = new JsonObject();
        res.addProperty("imageUrl", "/images/calendar/tutorial.png");
        res.addProperty("preImageUrl", "/images/calendar/tutorial_pre.png");
        res.add("dailyDate", sample);
        return res;
    }

    private static Object setTutorial(Account a) {
        a.calendarTutorialDone = true;
        JsonObject res = new JsonObject();
        res.add("dailyDate", out(newDate(a, new SimpleDateFormat("yyyyMMdd").format(new Date()) + "_tutorial")));
        return res;
    }

    private static String key(JsonObject m) {
        return str(m, "messageTime") + "|" + str(m, "text");
    }
}
