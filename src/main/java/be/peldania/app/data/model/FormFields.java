/*
 * Keys of a form record without a prefix. FeedItemFields.FORM holds the same six keys as paths
 * starting with form., so a changed key has to change in both.
 */
package be.peldania.app.data.model;

public final class FormFields {
    public static final String ENABLED = "enabled";
    public static final String BUTTON_TEXT = "button_text";
    public static final String URL = "url";
    public static final String FINISHED_AT = "finished_at";
    public static final String ANSWERED = "answered";
    public static final String ID = "id";
}
