package fr.solrivo.smartguide.widgetcontroller.layout.enumeration;

/**
 * How FragmentContainer swaps its fragment: no animation, or a card flip.
 */
public enum FragmentAnimation {
    NULL, FLIP
}
