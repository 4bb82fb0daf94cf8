/*
 * Holds a sender, a subject and an HTML body for one support message, which
 * VersionApi.postContactUsForm posts.
 */
package io.swagger.client.model;

/**
 * Body of VersionApi.postContactUsForm: a message to the app's support; htmlText is HTML.
 */
public class ContactUs {
    private String from;
    private String subject;
    private String htmlText;

    /**
     * Needed alongside the full constructor so the object can be made empty and filled through its
     * setters.
     */
    public ContactUs() {
    }

    /**
     * Arguments are stored as given, with no checks.
     */
    public ContactUs(String from, String subject, String htmlText) {
        this.from = from;
        this.subject = subject;
        this.htmlText = htmlText;
    }

    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }

    public String getSubject() { return subject; }
    public void setSubject(String subject) { this.subject = subject; }

    public String getHtmlText() { return htmlText; }
    public void setHtmlText(String htmlText) { this.htmlText = htmlText; }
}
