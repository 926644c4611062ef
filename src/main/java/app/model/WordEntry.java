/*
 * Carries a word name, its language code and optional audio bytes plus an audio id; for example,
 * migrateAudio builds these from the word table's blobs. The two-argument constructor leaves audio
 * null and audioId 0.
 */
package app.model;

public class WordEntry {

    private String name;
    private String language;
    private byte[] audio;
    private int audioId;

    public WordEntry(String name, String language) {
        this.name = name;
        this.language = language;
    }

    public void setAudioId(int audioId) {
        this.audioId = audioId;
    }

    public int getAudioId() {
        return audioId;
    }

    public byte[] getAudio() {
        return audio;
    }

    public String getName() {
        return name;
    }

    public void setAudio(byte[] audio) {
        this.audio = audio;
    }

    public String getLanguage() {
        return language;
    }

    public WordEntry(String name, String language, byte[] audio) {
        this.name = name;
        this.language = language;
        this.audio = audio;
    }
}
