/*
 * Holds the ten string keys of an attachment's fields; the nested ATTACHMENT classes in
 * ChatMessageFields and EventFields repeat the same ten keys behind an attachment. prefix.
 */
package be.peldania.app.data.model;

public final class AttachmentFields {
    public static final String CREATED_AT = "created_at";
    public static final String FILE = "file";
    public static final String HEIGHT = "height";
    public static final String ID = "id";
    public static final String MD5 = "md5";
    public static final String MIME = "mime";
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String UPDATED_AT = "updated_at";
    public static final String WIDTH = "width";
}
