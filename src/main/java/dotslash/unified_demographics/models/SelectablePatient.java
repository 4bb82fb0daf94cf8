/*
 * One row in a patient picker, holding either a Patient or a message line. Its ordering puts
 * complete rows first, then message lines before patients; message lines are ordered by sortOrder
 * and patients by Patient's own compareTo.
 */
package dotslash.unified_demographics.models;

import androidx.annotation.NonNull;

import io.swagger.client.model.Patient;

public class SelectablePatient implements Comparable<SelectablePatient>{

    private Patient m_patient;
    public static final String PATIENT = "PATIENT";
    public static final String MESSAGE = "MESSAGE";
    /**
     * Both constructors overwrite this, so the type is always PATIENT or MESSAGE.
     */
    private String m_type = "USABLE";
    private Boolean isComplete = false;
    private String message;
    private Integer sortOrder = 0;
    public SelectablePatient(Patient patient)
    {
        m_patient = patient;
        m_type = PATIENT;
        // A null flag becomes false so compareTo never unboxes null.
        if(patient.getComplete()!=null){
            this.isComplete = patient.getComplete();
        }else{
            this.isComplete = false;
        }
    }

    public SelectablePatient(String message, int sortOrder, boolean complete)
    {
        m_type = MESSAGE;
        this.message = message;
        this.sortOrder = sortOrder;
        this.isComplete = complete;
    }

    @Override
    public int compareTo(@NonNull SelectablePatient patient) {
        // Negated so complete rows come first: true.compareTo(false) is 1, which becomes -1.
        int comparisonResult = -1 * isComplete.compareTo(patient.getIsComplete());
        if(comparisonResult == 0){
            if(m_type.equalsIgnoreCase(MESSAGE)){
                if(m_type.compareTo(patient.getType()) == 0){
                    // compare sort orders
                    comparisonResult = sortOrder.compareTo(patient.getSortOrder());
                }else{
                    // messages come before other entries
                    comparisonResult = -1;
                }
            }else{
                // Two patients have equal types and fall through to Patient.compareTo; a patient
                // compared with a message is set to 1 so the message goes first.
                comparisonResult = m_type.compareTo(patient.getType());
                if(comparisonResult == 0){
                    comparisonResult = m_patient.compareTo(patient.getPatient());
                }else if(patient.getType().equalsIgnoreCase(MESSAGE)){
                    comparisonResult = 1;
                }
            }
        }
        return comparisonResult;
    }
    public Patient getPatient(){return m_patient;}
    public String getType(){return m_type;}
    public Boolean getIsComplete() { return isComplete; }
    public String getMessage() { return message; }

    public Integer getSortOrder() {
        return sortOrder;
    }
}
