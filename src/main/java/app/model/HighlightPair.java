/*
 * Holds an original text and its translation, either of which may contain yellow-background span
 * markup; toPlainText removes that opening tag and every closing span from both and joins them
 * with a newline.
 */
package app.model;

public class HighlightPair {

    private String original;

    private String translation;

    public HighlightPair(String original, String translation) {
        this.original = original;
        this.translation = translation;
    }

    public String getOriginal() {
        return original;
    }

    /**
     * For example, "a <span style=\"background-color: #FFFF00\">cat</span>" with "un chat" gives
     * "a cat\nun chat".
     */
    public String toPlainText() {
        return original.replace("<span style=\"background-color: #FFFF00\">", "")
                .replace("</span>", "") + "\n" + translation.replace("<span style=\"background-color: #FFFF00\">", "")
                .replace("</span>", "");
    }

    public String getTranslation() {
        return translation;
    }
}
