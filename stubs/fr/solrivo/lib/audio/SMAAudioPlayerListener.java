// Replacement for the maker's fr.solrivo.lib library, which can't be had: told of an
// SMAAudioPlayer's progress and end (times in milliseconds).
package fr.solrivo.lib.audio;

public interface SMAAudioPlayerListener {

    void onSongProgress(int progress, int totalProgress);

    void onSongFinish(int totalProgress);
}
