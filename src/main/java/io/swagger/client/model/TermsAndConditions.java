package io.swagger.client.model;

/**
 * Terms and conditions: content is shown as mimeType ("text/html" or the like).
 */
public class TermsAndConditions {
    private String content;
    private String mimeType;

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }

    public String getMimeType() { return mimeType; }
    public void setMimeType(String mimeType) { this.mimeType = mimeType; }
}
