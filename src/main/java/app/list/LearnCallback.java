package app.list;

/**
 * Marks a fragment that LearnActivity shows as one exercise: it picks its word through
 * WordPicker, asks for the answer and moves the word's counts in VocabularyStore.
 */
public interface LearnCallback {
}
