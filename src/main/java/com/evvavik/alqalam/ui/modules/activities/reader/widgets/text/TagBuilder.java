/*
 * Builds the table of named tags that a text reader looks up. The constructor adds fixed font and
 * layout tags, then addReferences and addVoiceReferences add one entry per footnote or voice
 * reference under a generated name. replaceTags rewrites book HTML so that class-marked elements
 * become custom elements whose names match these keys. For example, a footnote named notebody12
 * becomes a notebody12 element. The map keeps insertion order, and a repeated name replaces the
 * earlier entry. stopFlag, once set by another caller, makes either add loop return early and
 * keeps the entries added so far.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.widgets.text;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.evvavik.alqalam.data.persistor.database.models.Reference;
import com.evvavik.alqalam.data.persistor.database.models.VoiceReference;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import my.smart.reader.models.TagParent;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TagBuilder {
    private static final String TAG = TagBuilder.class.getSimpleName();
    Context ctx;
    /**
     * Keyed by tag name; getHolders returns this same map, so entries added later show up in it.
     */
    Map<String, TagParent> holders = new LinkedHashMap<String, TagParent>();
    public boolean stopFlag = false;

    public TagBuilder(Context ctx) {
        this.ctx = ctx;
        setStopFlag(false);
        build();
    }

    public boolean isStopFlag() {
        return stopFlag;
    }

    public void setStopFlag(boolean stopFlag) {
        this.stopFlag = stopFlag;
    }

    public void addReferences(List<Reference> references) {
        if (references != null && !references.isEmpty()) {
            for (Reference r : references) {
                if (isStopFlag()) {
                    return;
                }
                // Reference id 12 gives the key notebody12, the same element name that replaceTags
                // gives a footnote whose name attribute is notebody12.
                final String name = "notebody" + r.getReferenceId();

                // The stored text is the reference content after the same rewrite, serialized back
                // to HTML with newline characters removed; the tag has no font.
                holders.put(name, new Tag(name, null, replaceTags(r.getContent()).html().replaceAll("\\n","")));
            }
        }
    }

    public void addVoiceReferences(List<VoiceReference> references) {
        Log.d( TAG , "voice> ---> addVoiceReferences");
        if (references != null && !references.isEmpty()) {
            for (VoiceReference r : references) {
                if (isStopFlag()) {
                    return;
                }
                // The key joins v, the reference id, the content type and the content id with no
                // separator, so 5, "S" and 40 give v5S40.
                final String name = "v" + r.getReferenceId() + r.getContentType() + r.getContentId();

                holders.put(name, new VoiceTag(name, r));
            }
        }
    }

    private void build() {
        Log.d( TAG , "voice> ---> build");
        holders.put("aya", new Tag("aya", Typeface.createFromAsset(ctx.getResources().getAssets(), "fonts/UthmanicHafs1Ver09.otf"), null));
        // Stored under the lower-cased key kfgqpc1, not the upper-case form that replaceTags
        // passes to tagName.
        holders.put("KFGQPC1".toLowerCase(), new Tag("KFGQPC1".toLowerCase(), Typeface.createFromAsset(ctx.getResources().getAssets(), "fonts/UthmanTN1_Ver07.otf"), null));
        holders.put("symbol", new Tag("symbol", Typeface.createFromAsset(ctx.getResources().getAssets(), "fonts/C_saud5.ttf"), null));
        // center and size carry neither a font nor text; these entries only register the names.
        holders.put("center", new Tag("center", null, null));
        holders.put("size", new Tag("size", null, null));
    }

    public Map<String, TagParent> getHolders() {
        Log.d( TAG , "voice> ---> getHolder");
        return holders;
    }

    public static Document replaceTags(String text) {
        Document doc = Jsoup.parseBodyFragment(text);
        // for any element that has class = matn
        Elements matn = doc.getElementsByAttributeValue("class", "matn");
        matn.removeAttr("class");
        matn.tagName("matn");

        Elements aya = doc.getElementsByAttributeValue("class", "aya");
        aya.removeAttr("class");
        aya.tagName("aya");
        // aya and KFGQPC1 elements are each wrapped in a font element with a fixed color, and the
        // renamed element keeps its text inside the wrapper.
        aya.wrap("<font color=\"#780000\"></font>");

        Elements symbols = doc.getElementsByAttributeValue("class", "symbol");
        symbols.removeAttr("class");
        symbols.tagName("symbol");
        for (Element e : symbols) {
            if (!e.text().contains("?")&&!e.text().contains("?")) {
                e.prependText("\u200d");
            }
        }

        Elements kufa = doc.getElementsByAttributeValue("class", "KFGQPC1");
        kufa.removeAttr("class");
        kufa.tagName("KFGQPC1");
        kufa.wrap("<font color=\"#007304\"></font>");

        Elements title1 = doc.getElementsByAttributeValue("class", "title1");
        title1.wrap("<center></center>");

        // Only this exact attribute value matches, so a style written with other spacing or extra
        // rules is not wrapped in center.
        Elements center = doc.getElementsByAttributeValue("style", "text-align: center;");
        center.wrap("<center></center>");

        Elements refs = doc.getElementsByAttributeValue("class", "footnote");
        for (Element e : refs) {
            String name = e.attr("name");
            // A footnote without a name attribute is left as it is, class included.
            if (!name.isEmpty()) {
                e.tagName(name);
                e.removeAttr("class");
                e.removeAttr("name");
            }
        }

        return doc;
    }
}
