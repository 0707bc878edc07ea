package sytanix.kannada.old.songs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the category feed (GData-style JSON, {"feed":{"entry":[...]}}) into three parallel arrays
 * in feed order: each entry's title and content text ("$t") and its "alternate" link. When the
 * text is no such feed, the arrays stay null.
 */
public class ParseJSON {
    public static String[] titles;
    public static String[] contents;
    public static String[] links;

    private String json;

    public ParseJSON(String json) {
        this.json = json;
    }

    protected void parseJSON() {
        // Cleared first so a failed parse leaves null behind, never the arrays of an earlier feed.
        titles = null;
        contents = null;
        links = null;
        try {
            // Text that is not JSON, or that lacks "feed" or "entry", throws here and is caught
            // below.
            JSONArray entries = new JSONObject(json).getJSONObject("feed").getJSONArray("entry");
            String[] t = new String[entries.length()];
            String[] c = new String[entries.length()];
            String[] l = new String[entries.length()];
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                t[i] = entry.getJSONObject("title").getString("$t");
                c[i] = entry.getJSONObject("content").getString("$t");
                JSONArray linkArr = entry.getJSONArray("link");
                for (int j = 0; j < linkArr.length(); j++) {
                    JSONObject link = linkArr.getJSONObject(j);
                    // Links are matched by rel, not by position. If several are "alternate" the
                    // last one wins, and an entry with none keeps null.
                    if (link.getString("rel").equals("alternate")) {
                        l[i] = link.getString("href");
                    }
                }
            }
            // These are set only after every entry has parsed, so one bad entry leaves all three
            // null rather than partly filled.
            titles = t;
            contents = c;
            links = l;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
