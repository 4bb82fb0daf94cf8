/*
 * Serializable bean holding one requested document, with a getter and setter per field.
 */
package dotslash.unified_demographics.models;

import java.io.Serializable;

/**
 * A document a practice asks for (name is its code, such as ID_DOCUMENT or MEDICAL_AID_CARD).
 */
public class Condition implements Serializable {
    private String name;
    /**
     * The readable label, kept apart from the code in name.
     */
    private String displayName;
    /**
     * Primitive, so a Condition never set otherwise has optional false; its getter is getOptional
     * rather than isOptional.
     */
    private boolean optional;
    private String instruction;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }

    public boolean getOptional() { return optional; }
    public void setOptional(boolean optional) { this.optional = optional; }

    public String getInstruction() { return instruction; }
    public void setInstruction(String instruction) { this.instruction = instruction; }
}
