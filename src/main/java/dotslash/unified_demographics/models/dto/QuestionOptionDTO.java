package dotslash.unified_demographics.models.dto;

import java.io.Serializable;

/**
 * One option of a multiple-choice or drop-down question.
 */
public class QuestionOptionDTO implements Serializable {
    private String label;

    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
}
