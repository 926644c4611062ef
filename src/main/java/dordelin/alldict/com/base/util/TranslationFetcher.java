package dordelin.alldict.com.base.util;

import app.list.ListItem;
import app.model.Word;

import java.util.ArrayList;

public class TranslationFetcher {

    public static void addTranslations(Word word, ArrayList<ListItem> items) throws Exception {
    }
}
