/*
 * Plain bean with a getter and setter per field; being Serializable lets it travel in an Intent or
 * Bundle.
 */
package dotslash.unified_demographics.models;

import java.io.Serializable;

/**
 * A file a patient uploaded: content is its Base64 bytes.
 */
public class Attachment implements Serializable {
    /**
     * Referenced by the uuids list of ConsentAttachment when the file is linked to a consent.
     */
    private String uuid;
    private String type;
    private String content;

    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
