/*
 * Serializable bean describing a practice: id, name, practice number and code, a contact Phone,
 * the owner UserDTO, the terms type, and boolean flags with matching type strings for
 * registration, owner identity and HPCSA card. Every property has a plain getter and setter with
 * no validation, and boolean getters use the is-prefix form. Nested objects are stored and
 * returned by reference.
 */
package dotslash.unified_demographics.models.dto;

import io.swagger.client.model.Phone;
import io.swagger.client.model.TermsTypeEnum;

import java.io.Serializable;

/**
 * Because it implements Serializable, any Phone, UserDTO or TermsTypeEnum it holds must itself be
 * serializable for Java serialization of a whole instance to succeed.
 */
public class PracticeDTO implements Serializable {
    /**
     * Boxed Long, so the id stays null until setId is called.
     */
    private Long id;
    private String name;
    private String practiceNumber;
    private String code;
    /**
     * Primitive booleans default to false, so an unset flag cannot be told apart from one set to
     * false; this holds for letterhead, configured and the other flags too.
     */
    private boolean logo;
    private Phone phone;
    private boolean letterhead;
    private boolean configured;
    private boolean hpcsaCard;
    /**
     * Returned by reference from getOwnerUser, so changes made through that object show in this
     * practice.
     */
    private UserDTO ownerUser;
    private boolean practiceRegistration;
    private boolean practiceOwnerIdentity;
    private boolean termsAndConditions;
    /**
     * Stays null until setTermsType is called and is set independently of the termsAndConditions
     * flag.
     */
    private TermsTypeEnum termsType;
    /**
     * These three strings pair with the practiceRegistration, practiceOwnerIdentity and hpcsaCard
     * flags, but nothing here keeps a flag and its type string consistent.
     */
    private String practiceRegistrationType;
    private String practiceOwnerIdentityType;
    private String hpcsaCardType;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPracticeNumber() {
        return practiceNumber;
    }

    public void setPracticeNumber(String practiceNumber) {
        this.practiceNumber = practiceNumber;
    }

    public boolean isLogo() {
        return logo;
    }

    public void setLogo(boolean logo) {
        this.logo = logo;
    }

    public boolean isLetterhead() {
        return letterhead;
    }

    public void setLetterhead(boolean letterhead) {
        this.letterhead = letterhead;
    }

    public boolean isTermsAndConditions() {
        return termsAndConditions;
    }

    public void setTermsAndConditions(boolean termsAndConditions) {
        this.termsAndConditions = termsAndConditions;
    }

    public TermsTypeEnum getTermsType() {
        return termsType;
    }

    public void setTermsType(TermsTypeEnum termsType) {
        this.termsType = termsType;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Phone getPhone() {
        return phone;
    }

    public void setPhone(Phone phone) {
        this.phone = phone;
    }

    public boolean isConfigured() {
        return configured;
    }

    public void setConfigured(boolean configured) {
        this.configured = configured;
    }

    public UserDTO getOwnerUser() {
        return ownerUser;
    }

    public void setOwnerUser(UserDTO ownerUser) {
        this.ownerUser = ownerUser;
    }

    public boolean isPracticeRegistration() {
        return practiceRegistration;
    }

    public void setPracticeRegistration(boolean practiceRegistration) {
        this.practiceRegistration = practiceRegistration;
    }

    public boolean isPracticeOwnerIdentity() {
        return practiceOwnerIdentity;
    }

    public void setPracticeOwnerIdentity(boolean practiceOwnerIdentity) {
        this.practiceOwnerIdentity = practiceOwnerIdentity;
    }

    public boolean isHpcsaCard() {
        return hpcsaCard;
    }

    public void setHpcsaCard(boolean hpcsaCard) {
        this.hpcsaCard = hpcsaCard;
    }

    public String getPracticeRegistrationType() {
        return practiceRegistrationType;
    }

    public void setPracticeRegistrationType(String practiceRegistrationType) {
        this.practiceRegistrationType = practiceRegistrationType;
    }

    public String getPracticeOwnerIdentityType() {
        return practiceOwnerIdentityType;
    }

    public void setPracticeOwnerIdentityType(String practiceOwnerIdentityType) {
        this.practiceOwnerIdentityType = practiceOwnerIdentityType;
    }

    public String getHpcsaCardType() {
        return hpcsaCardType;
    }

    public void setHpcsaCardType(String hpcsaCardType) {
        this.hpcsaCardType = hpcsaCardType;
    }
}
