/*
 * Message type built from a JSONObject through the BaseMessage constructor. It adds its own
 * message text and created and updated times held as longs.
 */
package ralvorio.com.tdrver.Entitys;

import org.json.JSONObject;

public final class UserMessage extends BaseMessage {
    private String Message;
    private long UpdatedAt;
    private long CreatedAt;

    /**
     * Only forwards the JSON object to the superclass; nothing in this constructor reads the
     * timestamps from it.
     */
    public UserMessage(final JSONObject object) {
        super(object);
    }

    public long getUpdatedAt() {
        return UpdatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        UpdatedAt = updatedAt;
    }

    public long getCreatedAt() {
        return CreatedAt;
    }

    public void setCreatedAt(long createdAt) {
        CreatedAt = createdAt;
    }

    /**
     * Overrides the base accessors so the text is kept in this class's own Message field.
     */
    @Override
    public String getMessage() {
        return Message;
    }

    @Override
    public void setMessage(String message) {
        Message = message;
    }

}
