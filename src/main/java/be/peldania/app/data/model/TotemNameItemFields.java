/*
 * Single title key of a totem name item; TotemNamesFields repeats it as adjectives.title and
 * animals.title.
 */
package be.peldania.app.data.model;

public final class TotemNameItemFields {
    public static final String TITLE = "title";
}
