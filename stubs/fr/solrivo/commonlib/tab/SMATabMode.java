// Replacement for the maker's fr.solrivo.commonlib library, which can't be had: how an SMATabLayout
// tab places its icon: VERTICAL over the title, HORIZONTAL beside it.
package fr.solrivo.commonlib.tab;

public enum SMATabMode {
    VERTICAL, HORIZONTAL
}
