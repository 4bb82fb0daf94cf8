/*
 * Bundles one summary entry: a heading, a subheading, an optional description, an ordered map of
 * label-value pairs and the EditScreenType it links to. Values come in through the constructor or
 * setters and are returned as stored; the map is kept by reference, so later changes to it show
 * through getEntry.
 */
package dotslash.unified_demographics.models;

import dotslash.unified_demographics.enums.EditScreenType;

import java.util.LinkedHashMap;

public class SummaryItem {

    private String m_heading;
    private String m_subHeading;
    private String m_description;
    private EditScreenType m_editScreenType;
    /**
     * LinkedHashMap keeps insertion order, so iterating getEntry yields pairs in the order they
     * were put; unlike the other fields it is package-private.
     */
    LinkedHashMap<String, String> m_entry;

    public SummaryItem() {

    }

    /**
     * Description is not a parameter here and stays null until setDescription is called.
     */
    public SummaryItem(String heading, String subHeading, LinkedHashMap<String, String> entry, EditScreenType editScreenType) {
        m_heading = heading;
        m_subHeading = subHeading;
        m_entry = entry;
        m_editScreenType = editScreenType;
    }

    public String getHeading() {
        return m_heading;
    }

    public void setHeading(String m_heading) {
        this.m_heading = m_heading;
    }

    public LinkedHashMap<String, String> getEntry() {
        return m_entry;
    }

    public void setEntry(LinkedHashMap<String, String> m_entry) {
        this.m_entry = m_entry;
    }

    public String getDescription() {
        return m_description;
    }

    public void setDescription(String m_description) {
        this.m_description = m_description;
    }

    public String getSubHeading() {
        return m_subHeading;
    }

    public void setSubHeading(String m_subHeading) {
        this.m_subHeading = m_subHeading;
    }

    public EditScreenType getEditScreenType() {
        return m_editScreenType;
    }

    public void setEditScreenType(EditScreenType m_editScreenType) {
        this.m_editScreenType = m_editScreenType;
    }
}
