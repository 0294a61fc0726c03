/*
 * Keys of a label record; FeedItemFields.LABELS and TribeFields.LABELS repeat them with a labels.
 * prefix.
 */
package be.peldania.app.data.model;

public final class LabelFields {
    public static final String ID = "id";
    public static final String LABEL = "label";
    public static final String TRIBE_ID = "tribe_id";
}
