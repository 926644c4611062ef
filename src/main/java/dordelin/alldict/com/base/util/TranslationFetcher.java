package dordelin.alldict.com.base.util;

import app.list.ListItem;
import app.model.Word;

import dordelin.alldict.arhi.R;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

/**
 * Asks the translation service (R.string.translate_url) for the word's translations into the other
 * language and appends them to items as Words; it runs off the UI thread and throws on any failure.
 */
public class TranslationFetcher {

    public static void addTranslations(Context context, Word word, ArrayList<ListItem> items) throws Exception {
        int langId = AppHelper.invertIndex(word.getLangId());
        URL url = new URL(String.format(context.getString(R.string.translate_url), word.getLanguage(),
                AppHelper.getLanguageCodeFor(langId), Uri.encode(word.getName())));
        BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            items.add(new Word(line, langId));
        }
        reader.close();
    }
}
