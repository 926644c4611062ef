/*
 * Shows a searchable list of language-pair dictionaries, sorted by name, in a screen with a
 * toolbar and a back arrow. onCreate builds the full list once in populateDictionaries, then calls
 * filterDictionaries with an empty query so every entry appears. Once the options menu is
 * inflated, setupSearchView attaches a query listener. Its change and submit callbacks both run
 * filterDictionaries again, so the visible list follows the search text. The dictionaries field is
 * the fixed source for every filter pass, and each pass hands a fresh list to a new
 * MoreDictAdapter on the RecyclerView, while the toolbar's home arrow closes the screen.
 */
package dordelin.alldict.com.base.ui.activity;

import dordelin.alldict.arhi.R;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.StringPair;
import app.ui.adapter.MoreDictAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The search callbacks wired in setupSearchView call filterDictionaries, which needs both dictList
 * and dictionaries. Both are assigned in onCreate, and the search field only exists once
 * onCreateOptionsMenu has inflated the menu and called setupSearchView. No list or query state is
 * written to a saved-instance bundle in this class, so each creation rebuilds the list from code
 * and starts unfiltered.
 */
public class MoreDictActivity extends AppCompatActivity {

    /**
     * The list widget on screen. It gets its layout manager once in onCreate. Its adapter is
     * swapped for a new MoreDictAdapter on every filter pass rather than updated in place.
     */
    private RecyclerView dictList;

    /**
     * The search entry of the inflated options menu. It stays null until onCreateOptionsMenu
     * assigns it, and setupSearchView reads its action view, so that method must run only after
     * the assignment.
     */
    private MenuItem searchMenuItem;
    /**
     * The search widget taken from searchMenuItem in setupSearchView. The submit callback reads
     * this field to clear focus, which works because the field is assigned before the listener is
     * registered.
     */
    private SearchView searchView;

    /**
     * Every dictionary as a pair. getFirst is the display name that is matched and sorted on, and
     * the second string is its short code. populateDictionaries builds and sorts it once, and
     * filterDictionaries only reads it, so it stays the full, sorted source however many searches
     * run. It is null until populateDictionaries has run.
     */
    private ArrayList<StringPair> dictionaries;

    /**
     * Rebuilds the visible list from the full dictionaries list for the given search text. An
     * entry is kept when its lowercased name contains the lowercased query anywhere, so a hit can
     * fall on either side of the pair, and matches keep the sorted order of the source. An empty
     * query is contained in every string, which is how onCreate shows the whole list. query must
     * not be null, and both populateDictionaries and the dictList lookup in onCreate must have run
     * first.
     */
    private void filterDictionaries(String query) {
        ArrayList<StringPair> matches = new ArrayList<>();
        // Worked example: query "GER" becomes "ger". It matches "German - English" through the
        // first word and "Bulgarian - German" through the second. "Georgian - English" fails,
        // because after "ge" comes 'o', not 'r'.
        for (StringPair dictionary : dictionaries) {
            // Case-insensitive match on the dictionary name
            if (dictionary.getFirst().toLowerCase().contains(query.toLowerCase())) {
                matches.add(dictionary);
            }
        }
        // Update the adapter with the filtered list
        MoreDictAdapter adapter = new MoreDictAdapter(matches, this);
        // A new adapter is built for every pass, even when the matches have not changed, and
        // setAdapter replaces the previous one. When nothing matches, the adapter gets an empty
        // list rather than null.
        dictList.setAdapter(adapter);
    }
    /**
     * Fills dictionaries with every listed pair, then sorts it by display name. It assigns a new
     * list rather than appending, so a second call would rebuild the same content instead of
     * duplicating it. onCreate calls it once, before the first filterDictionaries call, which
     * would otherwise iterate a null list.
     */
    private void populateDictionaries() {

        // Initialize the list with the dictionary names and codes
        dictionaries  = new ArrayList<>();
        // Entries are written in order of their codes, not their names; the sort at the end is
        // what produces display order. For example, "Albanian - English" with code "sqen" is added
        // near the end but lands right after "Afrikaans - English" once sorted, since "Af" is less
        // than "Al", which is less than "Ar".
        dictionaries.add(new StringPair("Afrikaans - English", "afen"));
        dictionaries.add(new StringPair("Arabic - Bulgarian", "arbg"));
        dictionaries.add(new StringPair("Arabic - Czech", "arcs"));
        dictionaries.add(new StringPair("Arabic - Danish", "arda"));
        dictionaries.add(new StringPair("Arabic - German", "arde"));
        dictionaries.add(new StringPair("Arabic - Greek", "arel"));
        dictionaries.add(new StringPair("Arabic - English", "aren"));
        dictionaries.add(new StringPair("Arabic - Spanish", "ares"));
        dictionaries.add(new StringPair("Arabic - Persian", "arfa"));
        dictionaries.add(new StringPair("Arabic - Finnish", "arfi"));
        dictionaries.add(new StringPair("Arabic - French", "arfr"));
        dictionaries.add(new StringPair("Arabic - Hindi", "arhi"));
        dictionaries.add(new StringPair("Arabic - Hungarian", "arhu"));
        dictionaries.add(new StringPair("Arabic - Armenian", "arhy"));
        dictionaries.add(new StringPair("Arabic - Indonesian", "arid"));
        dictionaries.add(new StringPair("Arabic - Italian", "arit"));
        dictionaries.add(new StringPair("Arabic - Hebrew", "ariw"));
        dictionaries.add(new StringPair("Arabic - Japanese", "arja"));
        dictionaries.add(new StringPair("Arabic - Korean", "arko"));
        dictionaries.add(new StringPair("Arabic - Dutch", "arnl"));
        dictionaries.add(new StringPair("Arabic - Norwegian", "arno"));
        dictionaries.add(new StringPair("Arabic - Polish", "arpl"));
        dictionaries.add(new StringPair("Arabic - Portuguese", "arpt"));
        dictionaries.add(new StringPair("Arabic - Romanian", "arro"));
        dictionaries.add(new StringPair("Arabic - Russian", "arru"));
        dictionaries.add(new StringPair("Arabic - Slovak", "arsk"));
        dictionaries.add(new StringPair("Arabic - Swedish", "arsv"));
        dictionaries.add(new StringPair("Arabic - Thai", "arth"));
        dictionaries.add(new StringPair("Arabic - Turkish", "artr"));
        dictionaries.add(new StringPair("Arabic - Ukrainian", "aruk"));
        dictionaries.add(new StringPair("Arabic - Vietnamese", "arvi"));
        dictionaries.add(new StringPair("Azerbaijani - English", "azen"));
        dictionaries.add(new StringPair("Azerbaijani - Russian", "azru"));
        dictionaries.add(new StringPair("Belarusian - English", "been"));
        dictionaries.add(new StringPair("Bulgarian - German", "bgde"));
        dictionaries.add(new StringPair("Bulgarian - English", "bgen"));
        dictionaries.add(new StringPair("Bulgarian - Spanish", "bges"));
        dictionaries.add(new StringPair("Bulgarian - Finnish", "bgfi"));
        dictionaries.add(new StringPair("Bulgarian - Italian", "bgit"));
        dictionaries.add(new StringPair("Bulgarian - Dutch", "bgnl"));
        dictionaries.add(new StringPair("Bulgarian - Polish", "bgpl"));
        dictionaries.add(new StringPair("Bulgarian - Portuguese", "bgpt"));
        dictionaries.add(new StringPair("Bulgarian - Romanian", "bgro"));
        dictionaries.add(new StringPair("Bulgarian - Russian", "bgru"));
        dictionaries.add(new StringPair("Bengali - English", "bnen"));
        dictionaries.add(new StringPair("Bosnian - English", "bsen"));
        dictionaries.add(new StringPair("Catalan - English", "caen"));
        // Codes are not all four characters long: this one and "hmnen" further down have five, so
        // nothing that reads the second string should assume a fixed length.
        dictionaries.add(new StringPair("Cebuano - English", "ceben"));
        dictionaries.add(new StringPair("Czech - German", "csde"));
        dictionaries.add(new StringPair("Czech - Greek", "csel"));
        dictionaries.add(new StringPair("Czech - English", "csen"));
        dictionaries.add(new StringPair("Czech - Spanish", "cses"));
        dictionaries.add(new StringPair("Czech - French", "csfr"));
        dictionaries.add(new StringPair("Czech - Italian", "csit"));
        dictionaries.add(new StringPair("Czech - Japanese", "csja"));
        dictionaries.add(new StringPair("Czech - Dutch", "csnl"));
        dictionaries.add(new StringPair("Czech - Polish", "cspl"));
        dictionaries.add(new StringPair("Czech - Portuguese", "cspt"));
        dictionaries.add(new StringPair("Czech - Romanian", "csro"));
        dictionaries.add(new StringPair("Czech - Russian", "csru"));
        dictionaries.add(new StringPair("Czech - Swedish", "cssv"));
        dictionaries.add(new StringPair("Czech - Turkish", "cstr"));
        dictionaries.add(new StringPair("Czech - Ukrainian", "csuk"));
        dictionaries.add(new StringPair("Welsh - English", "cyen"));
        dictionaries.add(new StringPair("Danish - German", "dade"));
        dictionaries.add(new StringPair("Danish - English", "daen"));
        dictionaries.add(new StringPair("Danish - Spanish", "daes"));
        dictionaries.add(new StringPair("Danish - Finnish", "dafi"));
        dictionaries.add(new StringPair("Danish - French", "dafr"));
        dictionaries.add(new StringPair("Danish - Italian", "dait"));
        dictionaries.add(new StringPair("Danish - Dutch", "danl"));
        dictionaries.add(new StringPair("Danish - Norwegian", "dano"));
        dictionaries.add(new StringPair("Danish - Polish", "dapl"));
        dictionaries.add(new StringPair("Danish - Portuguese", "dapt"));
        dictionaries.add(new StringPair("Danish - Romanian", "daro"));
        dictionaries.add(new StringPair("Danish - Russian", "daru"));
        dictionaries.add(new StringPair("Danish - Swedish", "dasv"));
        dictionaries.add(new StringPair("Danish - Chinese", "dazh"));
        dictionaries.add(new StringPair("German - Greek", "deel"));
        dictionaries.add(new StringPair("German - English", "deen"));
        dictionaries.add(new StringPair("German - Spanish", "dees"));
        dictionaries.add(new StringPair("German - Persian", "defa"));
        dictionaries.add(new StringPair("German - Hungarian", "dehu"));
        dictionaries.add(new StringPair("German - Indonesian", "deid"));
        dictionaries.add(new StringPair("German - Italian", "deit"));
        dictionaries.add(new StringPair("German - Hebrew", "deiw"));
        dictionaries.add(new StringPair("German - Japanese", "deja"));
        dictionaries.add(new StringPair("German - Mongolian", "demn"));
        dictionaries.add(new StringPair("German - Norwegian", "deno"));
        dictionaries.add(new StringPair("German - Polish", "depl"));
        dictionaries.add(new StringPair("German - Portuguese", "dept"));
        dictionaries.add(new StringPair("German - Romanian", "dero"));
        dictionaries.add(new StringPair("German - Russian", "deru"));
        dictionaries.add(new StringPair("German - Slovak", "desk"));
        dictionaries.add(new StringPair("German - Swedish", "desv"));
        dictionaries.add(new StringPair("German - Swahili", "desw"));
        dictionaries.add(new StringPair("German - Thai", "deth"));
        dictionaries.add(new StringPair("German - Filipino", "detl"));
        dictionaries.add(new StringPair("German - Turkish", "detr"));
        dictionaries.add(new StringPair("German - Ukrainian", "deuk"));
        dictionaries.add(new StringPair("German - Vietnamese", "devi"));
        dictionaries.add(new StringPair("Greek - English", "elen"));
        dictionaries.add(new StringPair("Greek - Hebrew", "eliw"));
        dictionaries.add(new StringPair("Greek - Portuguese", "elpt"));
        dictionaries.add(new StringPair("Greek - Russian", "elru"));
        dictionaries.add(new StringPair("Greek - Swedish", "elsv"));
        dictionaries.add(new StringPair("Esperanto - English", "eoen"));
        dictionaries.add(new StringPair("Spanish - Bengali", "esbn"));
        dictionaries.add(new StringPair("Spanish - Greek", "esel"));
        dictionaries.add(new StringPair("Spanish - English", "esen"));
        dictionaries.add(new StringPair("Spanish - Persian", "esfa"));
        dictionaries.add(new StringPair("Spanish - Hebrew", "esiw"));
        dictionaries.add(new StringPair("Spanish - Malay", "esms"));
        dictionaries.add(new StringPair("Spanish - Swedish", "essv"));
        dictionaries.add(new StringPair("Spanish - Swahili", "essw"));
        dictionaries.add(new StringPair("Spanish - Thai", "esth"));
        dictionaries.add(new StringPair("Spanish - Filipino", "estl"));
        dictionaries.add(new StringPair("Spanish - Turkish", "estr"));
        dictionaries.add(new StringPair("Spanish - Ukrainian", "esuk"));
        dictionaries.add(new StringPair("Spanish - Chinese", "eszh"));
        dictionaries.add(new StringPair("Estonian - English", "eten"));
        dictionaries.add(new StringPair("Basque - English", "euen"));
        dictionaries.add(new StringPair("Persian - English", "faen"));
        dictionaries.add(new StringPair("Persian - Russian", "faru"));
        dictionaries.add(new StringPair("Finnish - German", "fide"));
        dictionaries.add(new StringPair("Finnish - English", "fien"));
        dictionaries.add(new StringPair("Finnish - Spanish", "fies"));
        dictionaries.add(new StringPair("Finnish - French", "fifr"));
        dictionaries.add(new StringPair("Finnish - Italian", "fiit"));
        dictionaries.add(new StringPair("Finnish - Norwegian", "fino"));
        dictionaries.add(new StringPair("Finnish - Polish", "fipl"));
        dictionaries.add(new StringPair("Finnish - Portuguese", "fipt"));
        dictionaries.add(new StringPair("Finnish - Russian", "firu"));
        dictionaries.add(new StringPair("Finnish - Swedish", "fisv"));
        dictionaries.add(new StringPair("Finnish - Ukrainian", "fiuk"));
        dictionaries.add(new StringPair("Finnish - Chinese", "fizh"));
        dictionaries.add(new StringPair("French - Bulgarian", "frbg"));
        dictionaries.add(new StringPair("French - Bengali", "frbn"));
        dictionaries.add(new StringPair("French - German", "frde"));
        dictionaries.add(new StringPair("French - Greek", "frel"));
        dictionaries.add(new StringPair("French - English", "fren"));
        dictionaries.add(new StringPair("French - Spanish", "fres"));
        dictionaries.add(new StringPair("French - Persian", "frfa"));
        dictionaries.add(new StringPair("French - Hindi", "frhi"));
        dictionaries.add(new StringPair("French - Hungarian", "frhu"));
        dictionaries.add(new StringPair("French - Indonesian", "frid"));
        dictionaries.add(new StringPair("French - Italian", "frit"));
        dictionaries.add(new StringPair("French - Hebrew", "friw"));
        dictionaries.add(new StringPair("French - Japanese", "frja"));
        dictionaries.add(new StringPair("French - Kazakh", "frkk"));
        dictionaries.add(new StringPair("French - Korean", "frko"));
        dictionaries.add(new StringPair("French - Mongolian", "frmn"));
        dictionaries.add(new StringPair("French - Malay", "frms"));
        dictionaries.add(new StringPair("French - Norwegian", "frno"));
        dictionaries.add(new StringPair("French - Polish", "frpl"));
        dictionaries.add(new StringPair("French - Portuguese", "frpt"));
        dictionaries.add(new StringPair("French - Romanian", "frro"));
        dictionaries.add(new StringPair("French - Russian", "frru"));
        dictionaries.add(new StringPair("French - Slovak", "frsk"));
        dictionaries.add(new StringPair("French - Swedish", "frsv"));
        dictionaries.add(new StringPair("French - Swahili", "frsw"));
        dictionaries.add(new StringPair("French - Thai", "frth"));
        dictionaries.add(new StringPair("French - Filipino", "frtl"));
        dictionaries.add(new StringPair("French - Turkish", "frtr"));
        dictionaries.add(new StringPair("French - Ukrainian", "fruk"));
        dictionaries.add(new StringPair("French - Vietnamese", "frvi"));
        dictionaries.add(new StringPair("French - Chinese", "frzh"));
        dictionaries.add(new StringPair("Irish - English", "gaen"));
        dictionaries.add(new StringPair("Galician - English", "glen"));
        dictionaries.add(new StringPair("Gujarati - English", "guen"));
        dictionaries.add(new StringPair("Hausa - English", "haen"));
        dictionaries.add(new StringPair("Hindi - Bengali", "hibn"));
        dictionaries.add(new StringPair("Hindi - German", "hide"));
        dictionaries.add(new StringPair("Hindi - English", "hien"));
        dictionaries.add(new StringPair("Hindi - Spanish", "hies"));
        dictionaries.add(new StringPair("Hindi - Persian", "hifa"));
        dictionaries.add(new StringPair("Hindi - Indonesian", "hiid"));
        dictionaries.add(new StringPair("Hindi - Italian", "hiit"));
        dictionaries.add(new StringPair("Hindi - Hebrew", "hiiw"));
        dictionaries.add(new StringPair("Hindi - Japanese", "hija"));
        dictionaries.add(new StringPair("Hindi - Korean", "hiko"));
        dictionaries.add(new StringPair("Hindi - Malay", "hims"));
        dictionaries.add(new StringPair("Hindi - Portuguese", "hipt"));
        dictionaries.add(new StringPair("Hindi - Russian", "hiru"));
        dictionaries.add(new StringPair("Hindi - Thai", "hith"));
        dictionaries.add(new StringPair("Hindi - Filipino", "hitl"));
        dictionaries.add(new StringPair("Hindi - Chinese", "hizh"));
        dictionaries.add(new StringPair("Hmong - English", "hmnen"));
        dictionaries.add(new StringPair("Croatian - English", "hren"));
        // A two-word language name still sorts by plain character order. "Haitian Creole -
        // English" comes before "Hausa - English" because at the third character 'i' is less than
        // 'u'.
        dictionaries.add(new StringPair("Haitian Creole - English", "hten"));
        dictionaries.add(new StringPair("Hungarian - Bulgarian", "hubg"));
        dictionaries.add(new StringPair("Hungarian - Czech", "hucs"));
        dictionaries.add(new StringPair("Hungarian - Greek", "huel"));
        dictionaries.add(new StringPair("Hungarian - English", "huen"));
        dictionaries.add(new StringPair("Hungarian - Spanish", "hues"));
        dictionaries.add(new StringPair("Hungarian - Italian", "huit"));
        dictionaries.add(new StringPair("Hungarian - Polish", "hupl"));
        dictionaries.add(new StringPair("Hungarian - Portuguese", "hupt"));
        dictionaries.add(new StringPair("Hungarian - Romanian", "huro"));
        dictionaries.add(new StringPair("Hungarian - Russian", "huru"));
        dictionaries.add(new StringPair("Hungarian - Turkish", "hutr"));
        dictionaries.add(new StringPair("Hungarian - Ukrainian", "huuk"));
        dictionaries.add(new StringPair("Armenian - English", "hyen"));
        dictionaries.add(new StringPair("Armenian - Russian", "hyru"));
        dictionaries.add(new StringPair("Armenian - Turkish", "hytr"));
        dictionaries.add(new StringPair("Indonesian - English", "iden"));
        dictionaries.add(new StringPair("Indonesian - Spanish", "ides"));
        dictionaries.add(new StringPair("Indonesian - Italian", "idit"));
        dictionaries.add(new StringPair("Indonesian - Hebrew", "idiw"));
        dictionaries.add(new StringPair("Indonesian - Japanese", "idja"));
        dictionaries.add(new StringPair("Indonesian - Portuguese", "idpt"));
        dictionaries.add(new StringPair("Indonesian - Russian", "idru"));
        dictionaries.add(new StringPair("Indonesian - Thai", "idth"));
        dictionaries.add(new StringPair("Indonesian - Filipino", "idtl"));
        dictionaries.add(new StringPair("Indonesian - Turkish", "idtr"));
        dictionaries.add(new StringPair("Indonesian - Vietnamese", "idvi"));
        dictionaries.add(new StringPair("Indonesian - Chinese", "idzh"));
        dictionaries.add(new StringPair("Igbo - English", "igen"));
        dictionaries.add(new StringPair("Icelandic - English", "isen"));
        dictionaries.add(new StringPair("Italian - Bengali", "itbn"));
        dictionaries.add(new StringPair("Italian - Greek", "itel"));
        dictionaries.add(new StringPair("Italian - English", "iten"));
        dictionaries.add(new StringPair("Italian - Spanish", "ites"));
        dictionaries.add(new StringPair("Italian - Persian", "itfa"));
        dictionaries.add(new StringPair("Italian - Hebrew", "itiw"));
        dictionaries.add(new StringPair("Italian - Japanese", "itja"));
        dictionaries.add(new StringPair("Italian - Kazakh", "itkk"));
        dictionaries.add(new StringPair("Italian - Korean", "itko"));
        dictionaries.add(new StringPair("Italian - Mongolian", "itmn"));
        dictionaries.add(new StringPair("Italian - Malay", "itms"));
        dictionaries.add(new StringPair("Italian - Norwegian", "itno"));
        dictionaries.add(new StringPair("Italian - Polish", "itpl"));
        dictionaries.add(new StringPair("Italian - Portuguese", "itpt"));
        dictionaries.add(new StringPair("Italian - Romanian", "itro"));
        dictionaries.add(new StringPair("Italian - Russian", "itru"));
        dictionaries.add(new StringPair("Italian - Slovak", "itsk"));
        dictionaries.add(new StringPair("Italian - Swedish", "itsv"));
        dictionaries.add(new StringPair("Italian - Swahili", "itsw"));
        dictionaries.add(new StringPair("Italian - Thai", "itth"));
        dictionaries.add(new StringPair("Italian - Filipino", "ittl"));
        dictionaries.add(new StringPair("Italian - Turkish", "ittr"));
        dictionaries.add(new StringPair("Italian - Ukrainian", "ituk"));
        dictionaries.add(new StringPair("Italian - Vietnamese", "itvi"));
        dictionaries.add(new StringPair("Italian - Chinese", "itzh"));
        dictionaries.add(new StringPair("Hebrew - English", "iwen"));
        dictionaries.add(new StringPair("Hebrew - Japanese", "iwja"));
        dictionaries.add(new StringPair("Hebrew - Romanian", "iwro"));
        dictionaries.add(new StringPair("Hebrew - Russian", "iwru"));
        dictionaries.add(new StringPair("Japanese - Bengali", "jabn"));
        dictionaries.add(new StringPair("Japanese - English", "jaen"));
        dictionaries.add(new StringPair("Japanese - Spanish", "jaes"));
        dictionaries.add(new StringPair("Japanese - Korean", "jako"));
        dictionaries.add(new StringPair("Japanese - Portuguese", "japt"));
        dictionaries.add(new StringPair("Japanese - Russian", "jaru"));
        dictionaries.add(new StringPair("Japanese - Swahili", "jasw"));
        dictionaries.add(new StringPair("Japanese - Thai", "jath"));
        dictionaries.add(new StringPair("Japanese - Filipino", "jatl"));
        dictionaries.add(new StringPair("Japanese - Vietnamese", "javi"));
        dictionaries.add(new StringPair("Japanese - Chinese", "jazh"));
        dictionaries.add(new StringPair("Javanese - English", "jwen"));
        dictionaries.add(new StringPair("Georgian - English", "kaen"));
        dictionaries.add(new StringPair("Kazakh - English", "kken"));
        dictionaries.add(new StringPair("Khmer - English", "kmen"));
        dictionaries.add(new StringPair("Kannada - English", "knen"));
        dictionaries.add(new StringPair("Korean - Bengali", "kobn"));
        dictionaries.add(new StringPair("Korean - German", "kode"));
        dictionaries.add(new StringPair("Korean - English", "koen"));
        dictionaries.add(new StringPair("Korean - Spanish", "koes"));
        dictionaries.add(new StringPair("Korean - Indonesian", "koid"));
        dictionaries.add(new StringPair("Korean - Malay", "koms"));
        dictionaries.add(new StringPair("Korean - Portuguese", "kopt"));
        dictionaries.add(new StringPair("Korean - Russian", "koru"));
        dictionaries.add(new StringPair("Korean - Swahili", "kosw"));
        dictionaries.add(new StringPair("Korean - Thai", "koth"));
        dictionaries.add(new StringPair("Korean - Filipino", "kotl"));
        dictionaries.add(new StringPair("Korean - Vietnamese", "kovi"));
        dictionaries.add(new StringPair("Korean - Chinese", "kozh"));
        dictionaries.add(new StringPair("Latin - English", "laen"));
        // Added after "Latin - English", yet sorted before it: "Lao" and "Lat" first differ at the
        // third character, where 'o' is less than 't'.
        dictionaries.add(new StringPair("Lao - English", "loen"));
        dictionaries.add(new StringPair("Lithuanian - English", "lten"));
        dictionaries.add(new StringPair("Latvian - English", "lven"));
        dictionaries.add(new StringPair("Malagasy - English", "mgen"));
        dictionaries.add(new StringPair("Maori - English", "mien"));
        dictionaries.add(new StringPair("Macedonian - English", "mken"));
        dictionaries.add(new StringPair("Malayalam - English", "mlen"));
        dictionaries.add(new StringPair("Mongolian - Bengali", "mnbn"));
        dictionaries.add(new StringPair("Mongolian - English", "mnen"));
        dictionaries.add(new StringPair("Mongolian - Spanish", "mnes"));
        dictionaries.add(new StringPair("Mongolian - Russian", "mnru"));
        dictionaries.add(new StringPair("Mongolian - Thai", "mnth"));
        dictionaries.add(new StringPair("Mongolian - Filipino", "mntl"));
        dictionaries.add(new StringPair("Mongolian - Chinese", "mnzh"));
        dictionaries.add(new StringPair("Marathi - English", "mren"));
        // Added after "Malayalam - English", but sorted ahead of it. The two names agree for five
        // characters, then the space after "Malay" (code 32) is less than the 'a' of "Malayalam".
        dictionaries.add(new StringPair("Malay - English", "msen"));
        dictionaries.add(new StringPair("Maltese - English", "mten"));
        dictionaries.add(new StringPair("Nepali - English", "neen"));
        dictionaries.add(new StringPair("Dutch - German", "nlde"));
        dictionaries.add(new StringPair("Dutch - Greek", "nlel"));
        dictionaries.add(new StringPair("Dutch - English", "nlen"));
        dictionaries.add(new StringPair("Dutch - Spanish", "nles"));
        dictionaries.add(new StringPair("Dutch - French", "nlfr"));
        dictionaries.add(new StringPair("Dutch - Hindi", "nlhi"));
        dictionaries.add(new StringPair("Dutch - Hungarian", "nlhu"));
        dictionaries.add(new StringPair("Dutch - Indonesian", "nlid"));
        dictionaries.add(new StringPair("Dutch - Italian", "nlit"));
        dictionaries.add(new StringPair("Dutch - Hebrew", "nliw"));
        dictionaries.add(new StringPair("Dutch - Japanese", "nlja"));
        dictionaries.add(new StringPair("Dutch - Korean", "nlko"));
        dictionaries.add(new StringPair("Dutch - Norwegian", "nlno"));
        dictionaries.add(new StringPair("Dutch - Polish", "nlpl"));
        dictionaries.add(new StringPair("Dutch - Portuguese", "nlpt"));
        dictionaries.add(new StringPair("Dutch - Romanian", "nlro"));
        dictionaries.add(new StringPair("Dutch - Russian", "nlru"));
        dictionaries.add(new StringPair("Dutch - Slovak", "nlsk"));
        dictionaries.add(new StringPair("Dutch - Swedish", "nlsv"));
        dictionaries.add(new StringPair("Dutch - Turkish", "nltr"));
        dictionaries.add(new StringPair("Dutch - Ukrainian", "nluk"));
        dictionaries.add(new StringPair("Dutch - Chinese", "nlzh"));
        dictionaries.add(new StringPair("Norwegian - English", "noen"));
        dictionaries.add(new StringPair("Norwegian - Spanish", "noes"));
        dictionaries.add(new StringPair("Norwegian - Polish", "nopl"));
        dictionaries.add(new StringPair("Norwegian - Portuguese", "nopt"));
        dictionaries.add(new StringPair("Norwegian - Russian", "noru"));
        dictionaries.add(new StringPair("Norwegian - Swedish", "nosv"));
        dictionaries.add(new StringPair("Norwegian - Chinese", "nozh"));
        dictionaries.add(new StringPair("Chichewa - English", "nyen"));
        dictionaries.add(new StringPair("Punjabi - English", "paen"));
        dictionaries.add(new StringPair("Polish - English", "plen"));
        dictionaries.add(new StringPair("Polish - Spanish", "ples"));
        dictionaries.add(new StringPair("Polish - Malay", "plms"));
        dictionaries.add(new StringPair("Polish - Portuguese", "plpt"));
        dictionaries.add(new StringPair("Polish - Romanian", "plro"));
        dictionaries.add(new StringPair("Polish - Russian", "plru"));
        dictionaries.add(new StringPair("Polish - Slovak", "plsk"));
        dictionaries.add(new StringPair("Polish - Swedish", "plsv"));
        dictionaries.add(new StringPair("Polish - Thai", "plth"));
        dictionaries.add(new StringPair("Polish - Filipino", "pltl"));
        dictionaries.add(new StringPair("Polish - Turkish", "pltr"));
        dictionaries.add(new StringPair("Polish - Ukrainian", "pluk"));
        dictionaries.add(new StringPair("Portuguese - English", "pten"));
        dictionaries.add(new StringPair("Portuguese - Spanish", "ptes"));
        dictionaries.add(new StringPair("Portuguese - Persian", "ptfa"));
        dictionaries.add(new StringPair("Portuguese - Hebrew", "ptiw"));
        dictionaries.add(new StringPair("Portuguese - Romanian", "ptro"));
        dictionaries.add(new StringPair("Portuguese - Russian", "ptru"));
        dictionaries.add(new StringPair("Portuguese - Swedish", "ptsv"));
        dictionaries.add(new StringPair("Portuguese - Swahili", "ptsw"));
        dictionaries.add(new StringPair("Portuguese - Turkish", "pttr"));
        dictionaries.add(new StringPair("Portuguese - Ukrainian", "ptuk"));
        dictionaries.add(new StringPair("Romanian - Greek", "roel"));
        dictionaries.add(new StringPair("Romanian - English", "roen"));
        dictionaries.add(new StringPair("Romanian - Spanish", "roes"));
        dictionaries.add(new StringPair("Romanian - Russian", "roru"));
        dictionaries.add(new StringPair("Romanian - Turkish", "rotr"));
        dictionaries.add(new StringPair("Russian - English", "ruen"));
        dictionaries.add(new StringPair("Russian - Spanish", "rues"));
        dictionaries.add(new StringPair("Russian - Swedish", "rusv"));
        dictionaries.add(new StringPair("Russian - Swahili", "rusw"));
        dictionaries.add(new StringPair("Russian - Thai", "ruth"));
        dictionaries.add(new StringPair("Russian - Turkish", "rutr"));
        dictionaries.add(new StringPair("Russian - Ukrainian", "ruuk"));
        dictionaries.add(new StringPair("Russian - Vietnamese", "ruvi"));
        dictionaries.add(new StringPair("Sinhala - English", "sien"));
        dictionaries.add(new StringPair("Slovak - Czech", "skcs"));
        dictionaries.add(new StringPair("Slovak - English", "sken"));
        dictionaries.add(new StringPair("Slovak - Spanish", "skes"));
        dictionaries.add(new StringPair("Slovak - Hungarian", "skhu"));
        dictionaries.add(new StringPair("Slovak - Russian", "skru"));
        dictionaries.add(new StringPair("Slovenian - English", "slen"));
        dictionaries.add(new StringPair("Somali - English", "soen"));
        dictionaries.add(new StringPair("Albanian - English", "sqen"));
        dictionaries.add(new StringPair("Serbian - English", "sren"));
        dictionaries.add(new StringPair("Sesotho - English", "sten"));
        dictionaries.add(new StringPair("Sundanese - English", "suen"));
        dictionaries.add(new StringPair("Swedish - English", "sven"));
        dictionaries.add(new StringPair("Swedish - Turkish", "svtr"));
        dictionaries.add(new StringPair("Swedish - Ukrainian", "svuk"));
        dictionaries.add(new StringPair("Swedish - Chinese", "svzh"));
        dictionaries.add(new StringPair("Swahili - English", "swen"));
        dictionaries.add(new StringPair("Tamil - English", "taen"));
        dictionaries.add(new StringPair("Telugu - English", "teen"));
        dictionaries.add(new StringPair("Thai - English", "then"));
        dictionaries.add(new StringPair("Thai - Vietnamese", "thvi"));
        dictionaries.add(new StringPair("Filipino - English", "tlen"));
        dictionaries.add(new StringPair("Turkish - Greek", "trel"));
        dictionaries.add(new StringPair("Turkish - English", "tren"));
        dictionaries.add(new StringPair("Ukrainian - English", "uken"));
        dictionaries.add(new StringPair("Urdu - English", "uren"));
        dictionaries.add(new StringPair("Uzbek - English", "uzen"));
        dictionaries.add(new StringPair("Vietnamese - English", "vien"));
        dictionaries.add(new StringPair("Yiddish - English", "yien"));
        dictionaries.add(new StringPair("Yoruba - English", "yoen"));
        dictionaries.add(new StringPair("Chinese - German", "zhde"));
        dictionaries.add(new StringPair("Chinese - English", "zhen"));
        dictionaries.add(new StringPair("Chinese - Polish", "zhpl"));
        dictionaries.add(new StringPair("Zulu - English", "zuen"));

        // Sort the list alphabetically by dictionary name
        Collections.sort(dictionaries, new Comparator<StringPair>() {
            @Override
            public int compare(StringPair item1, StringPair item2) {
                // String.compareTo orders by UTF-16 code units, so the comparison is
                // case-sensitive. Every name here starts with a capital letter, but a name
                // starting with a lowercase letter would sort after all of them. Collections.sort
                // is stable, so two entries with equal names would keep their insertion order.
                return item1.getFirst().compareTo(item2.getFirst());
            }
        });
    }


    /**
     * Connects the menu's search widget to filterDictionaries. It reads searchMenuItem, so it is
     * called from onCreateOptionsMenu right after that field is set. Besides the listener, it
     * attaches the searchable configuration the system reports for this activity and tries to give
     * the text field a custom cursor drawable.
     */
    private void setupSearchView() {
        // The cast expects the menu item's action view to be an androidx SearchView; a view of any
        // other type would throw ClassCastException here.
        searchView = (SearchView) searchMenuItem.getActionView();
        // getSearchableInfo looks up the searchable configuration registered for this activity's
        // component name, and the result is handed to the widget as it is.
        SearchManager searchManager = (SearchManager)
                getSystemService(Context.SEARCH_SERVICE);
        //noinspection ConstantConditions
        searchView.setSearchableInfo(searchManager.
                getSearchableInfo(getComponentName()));
        // search_src_text is the id of the text field inside the SearchView. It is fetched only so
        // the reflection step below can change its cursor.
        AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
        // Swap the search field's cursor drawable via reflection
        try {
            // Writes TextView's private field holding the cursor drawable's resource id directly,
            // through reflection rather than a public method. If the field is absent on a platform
            // version, access is refused, or searchTextView is null, the exception thrown is
            // caught below.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchTextView, R.drawable.cursor);
        } catch (Exception e) {
            // Any failure is only printed, so the field keeps its default cursor and the query
            // listener below is still registered.
            e.printStackTrace();
        }

        // Both callbacks filter through the same helper, so typing and submitting give identical
        // results. Each call recomputes the list from the full source and never narrows the
        // previous result.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                search(query);
                return true;
            }

            // On submit the list is filtered once more and focus leaves the field. Returning true
            // tells SearchView the submit has been handled, so it does not carry out its default
            // submit action with the query.
            @Override
            public boolean onQueryTextSubmit(String newText) {
                search(newText);
                searchView.clearFocus();
                return true;
            }

            // A helper declared on the anonymous listener; it forwards the text unchanged to the
            // activity's filterDictionaries.
            public void search(String query) {
                filterDictionaries(query);
            }
        });

    }



    /**
     * Sets up the screen in a fixed order. The layout must be inflated before any findViewById,
     * and the toolbar must become the support action bar before getSupportActionBar can return it.
     * The list needs a layout manager and its data before the first adapter is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_more_dict);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // After this call the toolbar acts as the action bar, so onCreateOptionsMenu inflates its
        // menu into it and the home arrow enabled below appears on it.
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.ic_shop_white_36dp);
        // getSupportActionBar can return null, so the up arrow is enabled only when an action bar
        // exists. onOptionsItemSelected handles its clicks as android.R.id.home.
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Without a layout manager, RecyclerView lays out no rows, so one is attached before any
        // adapter is set. VERTICAL is also LinearLayoutManager's default orientation.
        dictList = (RecyclerView) findViewById(R.id.lvDicList);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        dictList.setLayoutManager(llm);

        // Order matters here: the full sorted list must exist before filtering, and the empty
        // query passes every name, so the screen opens showing all dictionaries in name order.
        populateDictionaries();
        filterDictionaries("");

    }

    /**
     * Inflates the menu that holds the search entry and wires that entry up. Returning true lets
     * the menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.menu_more_dict, menu);
        // setupSearchView depends on this field, so the lookup has to come first. If the inflated
        // menu lacked this id, findItem would return null and setupSearchView would fail with a
        // NullPointerException on getActionView.
        searchMenuItem = menu.findItem(R.id.action_search_dict);
        setupSearchView();
        return true;
    }

    /**
     * Handles only the home arrow that onCreate enabled; every other item is passed to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // finish closes this activity, and returning true marks the click as consumed.
            finish();
            return true;
        }

        // Items other than home get the default handling, which also decides the value returned.
        return super.onOptionsItemSelected(item);
    }

}
