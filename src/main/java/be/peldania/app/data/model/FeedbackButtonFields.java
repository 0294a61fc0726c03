/*
 * Keys of a feedback button record; TribeFields.FEEDBACK_BUTTONS repeats them with a
 * feedback_buttons. prefix.
 */
package be.peldania.app.data.model;

public final class FeedbackButtonFields {
    public static final String ID = "id";
    public static final String TEXT = "text";
    public static final String ENABLED = "enabled";
    public static final String ORDER = "order";
}
